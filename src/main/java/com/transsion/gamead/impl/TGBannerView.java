package com.transsion.gamead.impl;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.transsion.gamead.AdInitializer;
import com.transsion.gamead.GameAdBannerListener;
import com.transsion.gamead.proguard.AdLog;
import com.transsion.gamead.proguard.AdReporter;

/**
 * Banner of the banner ad unit: a load fails for an empty unit id, else the banner (the app's icon and name,
 * no network) is laid out at the given place of the activity; a click opens it.
 */
public class TGBannerView extends FrameLayout {

    private final String unitId = AdInitializer.get().bannerUnitId;

    private final AdReporter reporter = new AdReporter(unitId);

    private GameAdBannerListener listener;

    public TGBannerView(Context context) {
        super(context);
        setMinimumHeight((int) (50 * context.getResources().getDisplayMetrics().density));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AdLog.logDebug("GAD_Banner", "On banner ad clicked.");
                reporter.click().report();
                if (listener != null) {
                    listener.onAdOpened();
                }
            }
        });
    }

    public void setListener(GameAdBannerListener listener) {
        this.listener = listener;
    }

    public void load(final Activity activity, final boolean show, final FrameLayout.LayoutParams params) {
        AdLog.logDebug("GAD_Banner", "Call load banner ad, the ad unit = " + unitId);
        reporter.request().report();
        AdInitializer.get().mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(unitId)) {
                    reporter.loadResult(false).report();
                    if (listener != null) {
                        listener.onAdFailedToLoad(1, "Invalid request: the ad unit id is empty.");
                    }
                    return;
                }
                if (getChildCount() == 0) {
                    addView(createContent(activity));
                }
                reporter.loadResult(true).report();
                if (listener != null) {
                    listener.onAdLoaded();
                }
                if (show && !activity.isFinishing()) {
                    if (getParent() == null) {
                        activity.addContentView(TGBannerView.this, params);
                    } else {
                        setLayoutParams(params);
                    }
                    setVisibility(VISIBLE);
                    reporter.showResult(true).report();
                    if (listener != null) {
                        listener.onAdImpression();
                    }
                }
            }
        });
    }

    private View createContent(Activity activity) {
        PackageManager pm = activity.getPackageManager();
        ApplicationInfo info = activity.getApplicationInfo();
        LinearLayout content = new LinearLayout(activity);
        content.setGravity(Gravity.CENTER_VERTICAL);
        ImageView icon = new ImageView(activity);
        icon.setImageDrawable(pm.getApplicationIcon(info));
        content.addView(icon, new LinearLayout.LayoutParams(getMinimumHeight(), getMinimumHeight()));
        TextView title = new TextView(activity);
        title.setText(pm.getApplicationLabel(info));
        content.addView(title);
        return content;
    }

    public void close(Activity activity) {
        if (getVisibility() != VISIBLE || getParent() == null) {
            return;
        }
        setVisibility(GONE);
        reporter.close().report();
        if (listener != null) {
            listener.onAdClosed();
        }
    }

    public void destroy(Activity activity) {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        removeAllViews();
        listener = null;
    }
}
