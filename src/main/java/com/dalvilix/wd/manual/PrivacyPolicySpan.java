/*
 * A clickable text span that switches the protocol dialog from its tip view to its detail view and
 * shows a text there.
 */
package com.dalvilix.wd.manual;

import android.text.style.ClickableSpan;
import android.view.View;

/**
 * 《隐私政策》链接：在协议弹窗的详情页中显示privacy.txt
 */
public class PrivacyPolicySpan extends ClickableSpan {

    public final ProtocolDialog dialog;

    public PrivacyPolicySpan(ProtocolDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Subclasses override this to show a different text in the same detail view.
     */
    protected String getText() {
        return dialog.privacyText;
    }

    @Override
    public void onClick(View widget) {
        dialog.privacyContentText.setText(getText());
        // Scrolls back to the top so that the scroll position of a previously viewed text does not
        // carry over.
        dialog.privacyContentText.scrollTo(0, 0);
        dialog.tipLayout.setVisibility(View.GONE);
        dialog.detailLayout.setVisibility(View.VISIBLE);
    }
}
