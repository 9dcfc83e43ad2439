/*
 * A non-cancelable consent dialog built from the pld_dialog_protocol layout. Its tip text links
 * the two bracketed titles to PrivacyPolicySpan and UserAgreementSpan, and its buttons report
 * agree or refuse. The caller assigns agreeListener and refuseListener before showing it, and the
 * dialog dismisses itself before invoking either one. The close image switches from the detail
 * layout back to the tip layout.
 */
package com.dalvilix.wd.manual;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvilix.utils.AssetsUtil;
import com.dalvilix.utils.ResourceUtils;

public class ProtocolDialog extends Dialog implements View.OnClickListener {

    /**
     * Kept for resolving view, layout and style ids by name at runtime.
     */
    public Context context;

    public LinearLayout tipLayout;

    public RelativeLayout detailLayout;

    public TextView tipsText;

    public TextView privacyContentText;

    /**
     * Filled in onCreate from the privacy.txt and userAgreement.txt assets.
     */
    public String privacyText;

    public String userAgreementText;

    public RefuseListener refuseListener;

    public AgreeListener agreeListener;

    /**
     * Must contain both titles below, because onCreate places the link spans at the positions
     * indexOf finds for them.
     */
    public String tipsContent = "尊敬的用户，为了您能体验到完整的游戏服务，在游戏前，请点击《隐私政策》、《用户协议》查看其全部内容并接受服务，如果您同意我们的服务协议，请点击“同意”。";

    public String privacyPolicyTitle = "《隐私政策》";

    public String userAgreementTitle = "《用户协议》";





    @Override
    public void onClick(View v) {
        // Ids are looked up by name on each click because the views come from a layout resolved at
        // runtime.
        if (v.getId() == ResourceUtils.getViewId(context.getApplicationContext(), "agree_button")) {
            dismiss();
            if (agreeListener!=null) {
                agreeListener.onAgree();
            }
        } else if (v.getId() == ResourceUtils.getViewId(context.getApplicationContext(), "refuse_button")) {
            dismiss();
            if (refuseListener!=null) {
                refuseListener.onRefuse();
            }
        } else if (v.getId() == ResourceUtils.getViewId(context.getApplicationContext(), "close_image")) {
            // Close hides the detail panel and shows the tip panel again, without dismissing the
            // dialog.
            tipLayout.setVisibility(View.VISIBLE);
            detailLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去掉标题栏
        Window window = this.getWindow();
        // Android requires requestFeature to run before setContentView.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        //去掉Dialog默认的背景灰色
        window.setDimAmount(0.0F);
        // The back key cannot dismiss the dialog; only the agree or refuse button closes it.
        this.setCancelable(false);
        int dialogViewLayout = ResourceUtils.getLayoutId(context.getApplicationContext(), "pld_dialog_protocol");
        FrameLayout dialogView = (FrameLayout) LayoutInflater.from(context).inflate(dialogViewLayout, null);
        this.setContentView(dialogView);
        tipsText = findViewById(ResourceUtils.getViewId(context.getApplicationContext(), "tips_text"));
        privacyContentText = findViewById(ResourceUtils.getViewId(context.getApplicationContext(), "privacy_content_text"));
        tipLayout = findViewById(ResourceUtils.getViewId(context.getApplicationContext(), "privacy_tip_layout"));
        detailLayout = findViewById(ResourceUtils.getViewId(context.getApplicationContext(), "privacy_detail_layout"));
        ImageView refuseButton = findViewById(ResourceUtils.getViewId(context.getApplicationContext(), "refuse_button"));
        ImageView agreeButton = findViewById(ResourceUtils.getViewId(context.getApplicationContext(), "agree_button"));
        ImageView closeImage = findViewById(ResourceUtils.getViewId(context.getApplicationContext(), "close_image"));

        //使文本可滚动
        tipsText.setMovementMethod(ScrollingMovementMethod.getInstance());
        privacyContentText.setMovementMethod(ScrollingMovementMethod.getInstance());

        privacyText = AssetsUtil.readFileFromAssets(context.getApplicationContext(), "privacy.txt");
        userAgreementText = AssetsUtil.readFileFromAssets(context.getApplicationContext(), "userAgreement.txt");
        // Each span runs from the title's start index to that index plus the title length, so it
        // covers exactly the bracketed title text.
        int privacyIndex = tipsContent.indexOf(privacyPolicyTitle);
        int userAgreementIndex = tipsContent.indexOf(userAgreementTitle);
        SpannableString span = new SpannableString(tipsContent);
        span.setSpan(new PrivacyPolicySpan(this), privacyIndex, privacyIndex+privacyPolicyTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new UserAgreementSpan(this), userAgreementIndex, userAgreementIndex+userAgreementTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipsText.setText(span);
        // LinkMovementMethod replaces the scrolling method set above so the spans receive taps; it
        // still scrolls.
        tipsText.setMovementMethod(LinkMovementMethod.getInstance());

        refuseButton.setOnClickListener(this);
        agreeButton.setOnClickListener(this);
        closeImage.setOnClickListener(this);
    }

    public interface RefuseListener {
        void onRefuse();
    }

    public interface AgreeListener {
        void onAgree();
    }

    public ProtocolDialog(Context context) {
        // The dialog theme is resolved by the style name protocolDialog.
        super(context, ResourceUtils.getStyleId(context.getApplicationContext(), "protocolDialog"));
        this.context = context;
    }

}
