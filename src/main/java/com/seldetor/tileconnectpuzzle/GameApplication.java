package com.seldetor.tileconnectpuzzle;

import android.app.Application;

import com.dalvilix.wd.manual.WdSDKWrapper;

/**
 * The game's Application: it sets the WD SDK going the way a game does, in onCreate.
 */
public class GameApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        WdSDKWrapper.getInstance().initApplication(this, BuildConfig.DEBUG);
    }
}
