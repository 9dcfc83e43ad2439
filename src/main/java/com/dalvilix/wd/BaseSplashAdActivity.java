/*
 * Base class for splash screens that hand over to the game.
 */
package com.dalvilix.wd;

import android.app.Activity;
import android.content.Intent;

import com.dalvilix.utils.AppUtils;
import com.dalvilix.utils.LogUtils;

/**
 * 闪屏基类：闪屏结束后打开游戏的主Activity（AndroidManifest中meta-data "MAIN_ACTIVITY"配置的完整类名）
 */
public class BaseSplashAdActivity extends Activity {

    protected void jump2MainPage() {
        // The target is read from meta-data at call time, so a subclass only needs to call this
        // when its splash ends.
        String mainActivity = AppUtils.getApplicationMetaData(this, "MAIN_ACTIVITY");
        LogUtils.e("BaseSplashAdActivity", "jump2MainPage---" + mainActivity);
        Intent intent = new Intent();
        // setClassName takes the package from this activity, so the class must belong to the same
        // app.
        intent.setClassName(this, mainActivity);
        startActivity(intent);
    }
}
