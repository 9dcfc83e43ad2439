/*
 * Shows the privacy policy page in a full-screen WebView with an up button, and records a privacy
 * read event each time the screen is created.
 */
package com.transsion.gamead.policy;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import com.transsion.gamead.AdSdk;
import com.transsion.gamead.proguard.AdLog;

public class PolicyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdLog.logDebug("GAD_Info", "Create Policy Activity.");
        WebView webView = new WebView(this);
        setContentView(webView);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setTitle("User Privacy Policy");
        webView.loadUrl("https://policy.example/static/h5sdk_policy/en.html");
        AdSdk.track("privacy", "read", "", "");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen; every item still goes on to the default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
