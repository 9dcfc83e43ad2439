/*
 * Holds one pending update prompt in static state and shows it as a dialog over the activity in
 * front. prompt stores the URL, version and force flag, replacing any earlier prompt.
 * requestUpdate shows the dialog and clears the URL so the same prompt is not shown twice. A
 * forced prompt cannot be cancelled, has no Later button, and stays open after Update is tapped.
 */
package com.transsion.gamead.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.transsion.gamead.proguard.AdLog;

/** Prompts the player to update to a newer version found in the config's version list. */
public class AdUpdatePrompter {
    private static String updateUrl;
    private static String updateVersion;
    private static boolean forceUpdate;

    /** Keeps the newer version to prompt; forced updates can not be put off. */
    public static synchronized void prompt(String url, String version, boolean force) {
        AdLog.logInfo("GAD_Info", "New version " + version + " found, force update = " + force);
        updateUrl = url;
        updateVersion = version;
        forceUpdate = force;
    }

    /** Shows the kept prompt over the activity in front (main thread). */
    public static synchronized void requestUpdate() {
        final Activity activity = AdViewManager.getTopActivity();
        // When nothing is kept, or no usable activity is in front, the prompt stays kept for a
        // later call.
        if (updateUrl == null || activity == null || activity.isFinishing()) {
            return;
        }
        final String url = updateUrl;
        final boolean force = forceUpdate;
        // Cleared before the dialog is built so another call does not show the same prompt again.
        updateUrl = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("New version")
                .setMessage("Version " + updateVersion + " is available, please update.")
                .setCancelable(!force)
                .setPositiveButton("Update", null);
        if (!force) {
            builder.setNegativeButton("Later", null);
        }
        final AlertDialog dialog = builder.show();
        // The button exists only once the dialog is shown; replacing its listener here stops the
        // automatic dismiss, so a forced prompt stays open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A failure to open the URL is only logged; a forced dialog then remains, so
                    // the player can tap again.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    AdLog.logError("GAD_Info", "Can not open update url " + url + ", error message = " + e.getMessage());
                }
                if (!force) {
                    dialog.dismiss();
                }
            }
        });
    }
}
