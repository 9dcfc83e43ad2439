/*
 * Reuses the parent's click handling and changes only which of the dialog's texts is shown.
 */
package com.dalvilix.wd.manual;

/**
 * 《用户协议》链接：在协议弹窗的详情页中显示userAgreement.txt
 */
public class UserAgreementSpan extends PrivacyPolicySpan {

    public UserAgreementSpan(ProtocolDialog dialog) {
        super(dialog);
    }

    @Override
    protected String getText() {
        return dialog.userAgreementText;
    }
}
