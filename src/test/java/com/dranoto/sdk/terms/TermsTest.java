/*
 * Opens the terms screen with the server's terms and privacy pages and drives it by clicks. It
 * covers how the confirm button is enabled, the all button, the two page dialogs, the back
 * question and how that question survives recreation. Confirming stores the agreement in the SDK's
 * preferences, read here through a subclass of SessionAccess that exposes getPrefs.
 */
package com.dranoto.sdk.terms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.CheckBox;
import android.webkit.WebView;

import com.dranoto.sdk.R;
import com.dranoto.sdk.util.AppPrefs;
import com.dranoto.sdk.util.SessionAccess;
import com.game.kjxyss.GameTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The terms screen, opened as init opens it, with the stand-in's pages. */
public class TermsTest extends GameTest {

    /** The SDK's own preferences. */
    private static final class Sdk extends SessionAccess {
        /**
         * Exposes the inherited getPrefs to the tests.
         */
        static AppPrefs prefs() {
            return getPrefs();
        }
    }

    /**
     * Builds and sets up a fresh screen on each call, passing the two page URLs under the
     * configured server; the controller is returned so a test can recreate the screen.
     */
    private ActivityController<TermsActivity> build() {
        String url = System.getProperty("dranoto.server");
        return Robolectric.buildActivity(TermsActivity.class,
                TermsActivity.createIntent(game, url + "/terms", url + "/privacy")).setup();
    }

    private TermsActivity open() {
        return build().get();
    }

    private static boolean checked(TermsActivity terms, int id) {
        return ((CheckBox) terms.findViewById(id)).isChecked();
    }

    @Test
    public void confirmNeedsBothRequiredBoxesAndAllTicksEveryBox() {
        TermsActivity terms = open();
        terms.findViewById(R.id.checkTerms).performClick();
        // Ticking the terms box alone leaves confirm disabled, because both required boxes are
        // needed.
        assertFalse(terms.findViewById(R.id.btnConfirm).isEnabled());
        terms.findViewById(R.id.checkPrivacy).performClick();
        assertTrue(terms.findViewById(R.id.btnConfirm).isEnabled());
        // Confirm is enabled while the night notice box is still unticked, which shows that box is
        // not required.
        assertFalse("the night box is optional", checked(terms, R.id.checkNotifyNight));

        TermsActivity all = open();
        // The all button ticks every box, optional ones included; confirm then finishes the screen
        // and records the agreement.
        all.findViewById(R.id.btnAll).performClick();
        assertTrue(checked(all, R.id.checkTerms) && checked(all, R.id.checkPrivacy) && checked(all, R.id.checkNotifyNight));
        all.findViewById(R.id.btnConfirm).performClick();
        assertTrue(all.isFinishing());
        assertTrue(Sdk.prefs().isAgreed());
    }

    @Test
    public void eachTermsPageShowsInADialog() {
        TermsActivity terms = open();
        String url = System.getProperty("dranoto.server");
        // Each pair is a button and the title string its dialog must show; paths holds the
        // matching URL suffix at the same index.
        int[][] pages = {{R.id.btnShowTerms, R.string.terms_of_service}, {R.id.btnShowPrivacy, R.string.privacy_policy}};
        String[] paths = {"/terms", "/privacy"};
        for (int i = 0; i < pages.length; i++) {
            terms.findViewById(pages[i][0]).performClick();
            Dialog page = dialog();
            assertEquals(terms.getString(pages[i][1]), text(page, R.id.title));
            WebView view = page.findViewById(R.id.webView);
            assertEquals(url + paths[i], shadowOf(view).getLastLoadedUrl());
            page.findViewById(R.id.buttonPositive).performClick();
        }
    }

    @Test
    public void backAsksFirstAndFinishEndsTheApp() {
        TermsActivity terms = open();
        terms.onBackPressed();
        Dialog ask = dialog();
        assertEquals(terms.getString(R.string.dialog_cancel_terms_msg), text(ask, R.id.message));
        // The positive answer keeps the screen running.
        ask.findViewById(R.id.buttonPositive).performClick();
        assertFalse(terms.isFinishing());

        terms.onBackPressed();
        Dialog again = dialog();
        // The negative answer ends the app, so the click runs inside expectExit.
        expectExit(() -> again.findViewById(R.id.buttonNegative).performClick());
    }

    @Test
    public void theQuestionKeepsItsTextsWhenTheScreenIsRecreated() {
        ActivityController<TermsActivity> screen = build();
        screen.get().onBackPressed();
        // The negative button's text is read before recreation so it can be compared with the
        // restored dialog.
        String finish = text(dialog(), R.id.buttonNegative);
        // After recreation the open question must come back with the same message and button text.
        screen.recreate();
        Dialog restored = dialog();
        assertEquals(screen.get().getString(R.string.dialog_cancel_terms_msg), text(restored, R.id.message));
        assertEquals(finish, text(restored, R.id.buttonNegative));
    }
}
