package com.seldetor.tileconnectpuzzle;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.dalvilix.wd.manual.WdSDKWrapper;

/**
 * Stand-in for the game's main activity: the real one is the host program (the game engine), not part of
 * this SDK. The splash opens it (meta-data MAIN_ACTIVITY) after SPLASH_TIME; it shows the game's name and
 * hands the SDK what a game must: permission results and its destruction.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setText(R.string.app_name);
        setContentView(view);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        WdSDKWrapper.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        WdSDKWrapper.getInstance().onDestroy(this);
        super.onDestroy();
    }
}
