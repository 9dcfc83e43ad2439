/*
 * Builds a floating ad widget made of three layers: a full-size image, a close control in the
 * top-end corner, and an ad label container that showFloatAd rebuilds for each ad. The constructor
 * adds the image at child index 0 and the close layout after it. showFloatAd inserts its container
 * at index 1, so the container draws over the image and under the close control. Callers fill the
 * image through getAdView and attach close handling through getCloseLayout. The AdInfo last passed
 * in stays readable through getFloatAdInfo until clearFloatAdInfo or another showFloatAd call
 * replaces it.
 */
package com.transsion.gamead;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.transsion.core.CoreUtil;
import com.transsion.gamead.bean.AdInfo;
import com.transsion.gamead.proguard.AdLog;

public class FloatAdView extends FrameLayout {
    /**
     * Stretched with FIT_XY to fill the whole frame, so the image's aspect ratio is not kept.
     */
    private final AppCompatImageView adView;
    /**
     * Kept as the last child, so it is drawn above the image and above any ad container.
     */
    private final LinearLayout closeLayout;
    /**
     * The container of the advertisement view.
     */
    ViewGroup adContainer;
    /**
     * Set by every showFloatAd call, including to null, and cleared by clearFloatAdInfo; neither
     * reset touches the views.
     */
    private AdInfo floatAdInfo;

    /**
     * shape 4 gives a bare dark close icon on a transparent background; any other value gives a
     * translucent black box holding the close text followed by a small icon.
     */
    public FloatAdView(Context context, int shape) {
        super(context);
        AdLog.logDebug("GAD_Float", "Float Ad View create.");
        adView = new AppCompatImageView(context);
        adView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        adView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(adView);

        closeLayout = new LinearLayout(context);
        closeLayout.setOrientation(LinearLayout.HORIZONTAL);
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // END with no vertical gravity puts the close box in the top-end corner, which is mirrored
        // in right-to-left layouts.
        flp.gravity = Gravity.END;
        closeLayout.setLayoutParams(flp);
        closeLayout.setBackgroundColor(0x80000000);
        closeLayout.setGravity(Gravity.CENTER_VERTICAL);
        // 4 dp is converted to pixels and truncated; at density 2.75 this is 11 px, and it is
        // reused as the margin on all four sides of the text.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics());

        if (shape != 4) {
            AppCompatTextView textView = new AppCompatTextView(context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(padding, padding, padding, padding);
            textView.setLayoutParams(layoutParams);
            textView.setTextColor(0xFFFFFFFF);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            textView.setText(R.string.close);
            closeLayout.addView(textView);

            AppCompatImageView closeAppCompatImageView = new AppCompatImageView(context);
            // This is a 10 dp square; at density 2.75 that is 27.5, truncated to 27 px.
            int closeViewSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
            LinearLayout.LayoutParams closeViewLayoutParams = new LinearLayout.LayoutParams(closeViewSize, closeViewSize);
            // Only an end margin is set, so the icon sits right after the text's own end margin.
            closeViewLayoutParams.setMarginEnd(padding);
            closeAppCompatImageView.setLayoutParams(closeViewLayoutParams);
            closeAppCompatImageView.setImageResource(R.drawable.vector_game_sdk_close);
            closeLayout.addView(closeAppCompatImageView);
        } else {
            // Icon only, with no margins; the translucent background set above is replaced by
            // transparent a few lines below.
            AppCompatImageView closeAppCompatImageView = new AppCompatImageView(context);
            int closeViewSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
            LinearLayout.LayoutParams closeViewLayoutParams = new LinearLayout.LayoutParams(closeViewSize, closeViewSize);
            closeAppCompatImageView.setLayoutParams(closeViewLayoutParams);
            closeAppCompatImageView.setImageResource(R.drawable.ic_close_dark);
            closeLayout.addView(closeAppCompatImageView);
            closeLayout.setBackgroundColor(Color.TRANSPARENT);
        }
        // Added after adView, so the close layout starts at index 1 and moves to index 2 once
        // showFloatAd inserts a container.
        addView(closeLayout);
    }

    /**
     * Show the float advertisement.
     *
     * @param form   float ad form
     * @param adInfo ad info needed
     */
    public void showFloatAd(int form, AdInfo adInfo) {
        // Stored before the null check, so a null adInfo clears the saved info but leaves the
        // previous container on screen.
        this.floatAdInfo = adInfo;
        if (adInfo != null) {
            AdLog.logDebug("GAD_Float", "Float ad type = " + form + ", float ad info = " + adInfo);
            // Removing the old container first keeps exactly one container between the image and
            // the close layout across repeated calls.
            if (adContainer != null) {
                // clear last container
                removeView(adContainer);
            }
            // Views and dimensions here come from CoreUtil's context, not from the context this
            // view was built with.
            Context context = CoreUtil.getContext();
            // 12 dp is the icon size for forms 1 and 3; the 4 dp padding matches the
            // constructor's.
            int iconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics());
            // Form 1 or 3 gives a bottom-start strip with an icon and text, form 2 gives a 46 dp
            // column on the end side, and any other form gives a bottom-start icon button.
            switch (form) {
                case 1:
                case 3: {
                    // draw an image and a text on the horizontal linear layout.
                    adContainer = new LinearLayout(context);
                    LinearLayout container = (LinearLayout) adContainer;
                    container.setOrientation(LinearLayout.HORIZONTAL);
                    FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    // Bottom-start corner, opposite the close box in the top-end corner.
                    flp.gravity = Gravity.START | Gravity.BOTTOM;

                    adContainer.setLayoutParams(flp);
                    container.setGravity(Gravity.CENTER_VERTICAL);
                    adContainer.setBackgroundColor(0x80000000);

                    AppCompatImageView imageView = new AppCompatImageView(context);
                    LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(iconSize, iconSize);
                    linearLayoutParams.setMarginStart(padding);
                    imageView.setLayoutParams(linearLayoutParams);
                    // adType 0 and 3 show the download icon and adType 1 the play icon; any other
                    // adType leaves this icon empty, and the matching text switch below leaves the
                    // text empty.
                    switch (adInfo.adType) {
                        case 0:
                        case 3:
                            imageView.setImageResource(R.drawable.game_download);
                            break;
                        case 1:
                            imageView.setImageResource(R.drawable.game_play);
                            break;
                    }
                    adContainer.addView(imageView);

                    AppCompatTextView adTextView = new AppCompatTextView(context);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(padding, padding, padding, padding);
                    adTextView.setLayoutParams(layoutParams);
                    adTextView.setTextColor(0xFFFFFFFF);
                    adTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                    switch (adInfo.adType) {
                        case 0:
                        case 3:
                            adTextView.setText("AD Download");
                            break;
                        case 1:
                            adTextView.setText("AD Play");
                            break;
                    }
                    adContainer.addView(adTextView);
                }
                break;
                //draw a download button at the bottom.
                default: {
                    // Although written before case 2, this branch runs only for forms other than
                    // 1, 2 and 3.
                    adContainer = new LinearLayout(context);
                    LinearLayout container = (LinearLayout) adContainer;
                    container.setOrientation(LinearLayout.HORIZONTAL);
                    FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    flp.gravity = Gravity.START | Gravity.BOTTOM;

                    adContainer.setLayoutParams(flp);
                    container.setGravity(Gravity.CENTER_VERTICAL);
                    AppCompatImageView imageView = new AppCompatImageView(context);
                    // The 8 dp padding lies inside the view's own background, so the translucent
                    // backing set below frames the icon by 8 dp on each side. Unlike the other
                    // forms, the container itself gets no background.
                    LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    int downloadPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());
                    imageView.setPadding(downloadPadding, downloadPadding, downloadPadding, downloadPadding);
                    imageView.setLayoutParams(linearLayoutParams);
                    switch (adInfo.adType) {
                        case 0:
                        case 3:
                            imageView.setImageResource(R.drawable.game_download);
                            break;
                        case 1:
                            imageView.setImageResource(R.drawable.game_play);
                            break;
                    }
                    imageView.setBackgroundColor(0x66000000);
                    adContainer.addView(imageView);
                }
                break;
                case 2: {
                    // A FrameLayout here lets the icon-and-label column be pinned to the bottom of
                    // a full-height strip.
                    adContainer = new FrameLayout(context);
                    adContainer.setBackgroundColor(0x80000000);

                    int closeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 46, context.getResources().getDisplayMetrics());

                    // The strip is 46 dp wide, as tall as this view and pinned to the end edge, so
                    // it lies under the close layout in the top-end corner.
                    FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(closeWidth, FrameLayout.LayoutParams.MATCH_PARENT);
                    flp.gravity = Gravity.END;
                    adContainer.setLayoutParams(flp);

                    LinearLayout imageLinear = new LinearLayout(context);
                    imageLinear.setOrientation(LinearLayout.VERTICAL);
                    FrameLayout.LayoutParams imageLinearFlp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Bottom gravity places the icon and the label at the foot of the strip.
                    imageLinearFlp.gravity = Gravity.BOTTOM;
                    adContainer.addView(imageLinear, imageLinearFlp);

                    AppCompatImageView imageView = new AppCompatImageView(context);
                    int textViewWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());
                    // 8 dp times 3 gives a 24 dp square; at density 3, 8 dp is 24 px, so the icon
                    // is 72 px.
                    LinearLayout.LayoutParams imageViewLayoutParams = new LinearLayout.LayoutParams(textViewWidth * 3, textViewWidth * 3);
                    imageViewLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                    imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    switch (adInfo.adType) {
                        case 0:
                        case 3:
                            imageView.setImageResource(R.drawable.game_download);
                            break;
                        case 1:
                            imageView.setImageResource(R.drawable.game_play);
                            break;
                    }
                    imageLinear.addView(imageView, imageViewLayoutParams);

                    AppCompatTextView textView = new AppCompatTextView(context);
                    textView.setGravity(Gravity.CENTER_HORIZONTAL);
                    LinearLayout.LayoutParams textViewLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // The negative 4 dp top margin pulls the label up to overlap the icon's bottom
                    // edge, and the bottom margin keeps the label 4 dp off the strip's foot.
                    textViewLayoutParams.setMargins(0, -padding, 0, padding);
                    textViewLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                    textView.setTextColor(0xFFFFFFFF);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                    textView.setText("AD");
                    imageLinear.addView(textView, textViewLayoutParams);
                    // Nothing in this class sets this background back, so the close box stays
                    // transparent for later ads of any form.
                    closeLayout.setBackgroundColor(Color.TRANSPARENT);
                }
                break;
            }
            // Index 1 places the container right after adView and before the close layout, so the
            // close control stays on top.
            addView(adContainer, 1);
        }
    }

    /**
     * This class never sets this view's image, so it shows nothing until a caller does.
     */
    public AppCompatImageView getAdView() {
        return adView;
    }

    /**
     * This class attaches no click handling to the close box.
     */
    public LinearLayout getCloseLayout() {
        return closeLayout;
    }

    /**
     * Returns null before the first showFloatAd, after showFloatAd with null, and after
     * clearFloatAdInfo.
     */
    public AdInfo getFloatAdInfo() {
        return floatAdInfo;
    }

    /**
     * Only the saved AdInfo is dropped; the ad container and the images stay on screen.
     */
    public void clearFloatAdInfo() {
        AdLog.logDebug("GAD_Float", "Clean float ad info.");
        this.floatAdInfo = null;
    }
}
