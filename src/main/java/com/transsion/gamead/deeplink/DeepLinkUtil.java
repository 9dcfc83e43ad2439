/*
 * Opens a URL string: http and https addresses go to H5Activity with the URL in the "key.url"
 * extra, and other schemes go to an ACTION_VIEW intent.
 */
package com.transsion.gamead.deeplink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.transsion.gamead.proguard.AdLog;
import com.transsion.gamead.view.activity.H5Activity;

/** Opens a link: web addresses in the H5 page, other links (deep links, market...) by the system. */
public class DeepLinkUtil {

    public static boolean goByUrl(String url, Context context) {
        // An empty or null URL, or a missing context, returns false without trying.
        if (TextUtils.isEmpty(url) || context == null) {
            return false;
        }
        Intent intent;
        String scheme = Uri.parse(url).getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            intent = new Intent(context, H5Activity.class);
            intent.putExtra("key.url", url);
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
        // Starting an activity from a non-Activity context needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            // True only means startActivity raised no exception.
            return true;
        } catch (Exception e) {
            AdLog.logError("GAD_Info", "Can not open url " + url + ", error message = " + e.getMessage());
            return false;
        }
    }
}
