/*
 * Opens the splash with no stored agreement, so it shows the protocol dialog, then clicks the
 * dialog's privacy and user-agreement links. clickLink finds the single ClickableSpan over a title
 * in tipsText and fires it. assertShows checks which of tipLayout and detailLayout is visible and
 * how privacyContentText begins.
 */
package com.dalvilix.wd.manual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;

import com.dalvilix.utils.ResourceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job 3: the protocol dialog's links show privacy.txt / userAgreement.txt, close returns to the tips. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolDialogTest {

    private static void clickLink(ProtocolDialog dialog, String title) {
        Spanned tips = (Spanned) dialog.tipsText.getText();
        // A missing title gives -1, so no span matches and the count assertion fails.
        int at = tips.toString().indexOf(title);
        ClickableSpan[] links = tips.getSpans(at, at + title.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        links[0].onClick(dialog.tipsText);
    }

    private static void assertShows(ProtocolDialog dialog, boolean detail, String textStart) {
        assertEquals(detail ? View.GONE : View.VISIBLE, dialog.tipLayout.getVisibility());
        assertEquals(detail ? View.VISIBLE : View.GONE, dialog.detailLayout.getVisibility());
        assertTrue(dialog.privacyContentText.getText().toString().startsWith(textStart));
    }

    @Test
    public void linksShowTheTextsAndCloseReturnsToTheTips() {
        Robolectric.buildActivity(SplashAdActivity.class).setup();
        ProtocolDialog dialog = (ProtocolDialog) ShadowDialog.getLatestDialog();
        View close = dialog.findViewById(ResourceUtils.getViewId(RuntimeEnvironment.getApplication(), "close_image"));
        // An empty prefix matches any text, so this checks only the layouts before any click.
        assertShows(dialog, false, "");

        clickLink(dialog, "《隐私政策》");
        assertShows(dialog, true, "隐私政策\n\n欢迎您使用本游戏。");
        close.performClick();
        // After close the tips return, but the detail text keeps the last document shown.
        assertShows(dialog, false, "隐私政策");

        clickLink(dialog, "《用户协议》");
        assertShows(dialog, true, "用户协议\n\n在使用本游戏前");
        close.performClick();
        assertShows(dialog, false, "用户协议");
        // Closing a document never dismisses the dialog itself.
        assertTrue(dialog.isShowing());
    }
}
