/*
 * Drives login through LoginActivity and the sign-in screen for each platform and checks what
 * Unity, the server and the game log see afterwards. Each test starts initialised and logged out.
 * Helpers count Unity's LoginCallback messages before acting, so the one a step adds can be picked
 * out by index, and the server's record of requests shows which user token the SDK now sends.
 * Withdrawal goes through a callback that sets withdrawn, which the tests wait on together with
 * the logged-out state.
 */
package com.game.kjxyss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.dranoto.sdk.PangSdk;
import com.dranoto.sdk.R;
import com.dranoto.sdk.login.LoginActivity;
import com.dranoto.sdk.login.LoginManager;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Login, logout, re-login and withdrawal, through each platform's sign-in screen. */
public class LoginTest extends GameTest {

    private boolean withdrawn;

    /** Keeps the logout that follows a withdrawal. */
    private final LoginManager.OnWithdrawCallback withdrawal = new LoginManager.OnWithdrawCallback() {
        @Override
        public boolean onWithdraw() {
            withdrawn = true;
            return false;
        }

        @Override
        public void onError(int code, String msg) {
        }
    };

    @Before
    public void initAndLogOut() throws Exception {
        init();
        // Without this, a login that init or an earlier test saved could sign in again without
        // showing the selection buttons the tests click.
        game.LoginOut();
    }

    /** The user token that the server gave: the one that the SDK's next request carries. */
    private static String tokenTheServerKnows() throws Exception {
        int before = server.received("/tracking/leave").size();
        // Leaving the channel makes the SDK send a request carrying its current user token, which
        // the server records.
        PangSdk.getInstance().leaveChannel();
        await(() -> server.received("/tracking/leave").size() > before);
        return server.received("/tracking/leave").get(before).optString("userToken");
    }

    private LoginActivity loginScreen() throws Exception {
        game.Login();
        return screen(LoginActivity.class);
    }

    private String signInWith(int button, String email) throws Exception {
        int before = unity("LoginCallback").size();
        LoginActivity screen = loginScreen();
        screen.findViewById(button).performClick();
        signIn(screen, email);
        // The new callback sits at index before: with 2 earlier messages, this login's token is
        // get(2).
        await(() -> unity("LoginCallback").size() > before);
        return unity("LoginCallback").get(before);
    }

    @Test
    public void eachPlatformLogsInAndUnityGetsTheServersToken() throws Exception {
        int[] buttons = {R.id.loginGoogle, R.id.loginFaceBook, R.id.loginNaver};
        String[] platforms = {"google", "facebook", "naver"};
        for (int i = 0; i < buttons.length; i++) {
            String token = signInWith(buttons[i], "player" + i + "@example.com");
            assertTrue(LoginManager.getInstance().isLogin());
            assertEquals(token, tokenTheServerKnows());
            List<JSONObject> logins = server.received("/user/login");
            // The newest login request is the one this pass made.
            JSONObject sent = logins.get(logins.size() - 1).getJSONObject("body");
            assertEquals(platforms[i], sent.getString("platform"));
            assertEquals("player" + i + "@example.com", sent.getString("email"));

            int logouts = unity("LoginOutCallback").size();
            game.LoginOut();
            // Logout answers Unity synchronously, so the count is checked without waiting.
            assertEquals(logouts + 1, unity("LoginOutCallback").size());
            assertFalse(LoginManager.getInstance().isLogin());
        }
        // Logging out reports a login to AdBrix with no account after it.
        assertTrue("AdBrix hears the logout", printed().contains("[AdBrix] login \n"));
    }

    @Test
    public void aSavedLoginSignsInAgainWithoutTheScreens() throws Exception {
        String first = signInWith(R.id.loginGoogle, "again@example.com");
        int before = unity("LoginCallback").size();
        LoginActivity screen = loginScreen();
        // With a saved login the selection buttons stay hidden and the login finishes by itself.
        assertEquals(View.GONE, screen.findViewById(R.id.loginSelectLayout).getVisibility());
        await(() -> unity("LoginCallback").size() > before);
        assertNull("no sign-in screen", take());
        // Each login gets its own token from the server, so the second differs from the first.
        assertFalse(first.equals(unity("LoginCallback").get(before)));
    }

    @Test
    public void reLoginLogsOutAndOpensTheLoginScreen() throws Exception {
        signInWith(R.id.loginGoogle, "relogin@example.com");
        int logouts = unity("LoginOutCallback").size();
        game.ReLogin();
        // ReLogin sends exactly one logout callback before opening the screen again.
        assertEquals(logouts + 1, unity("LoginOutCallback").size());
        LoginActivity screen = screen(LoginActivity.class);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.loginSelectLayout).getVisibility());

        screen.findViewById(R.id.loginGoogle).performClick();
        // A null email makes signIn press the cancel button.
        signIn(screen, null);
        assertFalse("a cancelled sign-in leaves the screen to choose again", screen.isFinishing());
        assertTrue(screen.findViewById(R.id.loginGoogle).isEnabled());
    }

    @Test
    public void logoutAndWithdrawDialogsAskFirst() throws Exception {
        signInWith(R.id.loginGoogle, "dialogs@example.com");
        LoginManager.getInstance().showLogoutDialog(game);
        dialog().findViewById(R.id.buttonPositive).performClick();
        // Logout takes effect at once; the withdrawal below needs the server, so it is awaited.
        assertFalse(LoginManager.getInstance().isLogin());

        signInWith(R.id.loginGoogle, "dialogs@example.com");
        LoginManager.getInstance().showWithdrawDialog(game, withdrawal);
        dialog().findViewById(R.id.buttonPositive).performClick();
        await(() -> withdrawn && !LoginManager.getInstance().isLogin());
    }

    @Test
    public void aWithdrawnAccountIsOfferedRecovery() throws Exception {
        signInWith(R.id.loginGoogle, "quitter@example.com");
        // Withdraws without the dialog, so the account is already withdrawn when the next sign-in
        // reaches the server.
        LoginManager.getInstance().withdraw(game, withdrawal);
        await(() -> withdrawn && !LoginManager.getInstance().isLogin());

        LoginActivity screen = loginScreen();
        screen.findViewById(R.id.loginGoogle).performClick();
        signIn(screen, "quitter@example.com");
        await(() -> showsTitle(screen, R.string.dialog_withdraw_login_title));
        // Declining recovery closes the login screen, and the game logs the login failing with
        // 400.
        dialog().findViewById(R.id.buttonNegative).performClick();
        assertTrue(screen.isFinishing());
        assertTrue(gameLog().contains("Login onError var1: 400"));

        int before = unity("LoginCallback").size();
        LoginActivity again = loginScreen();
        again.findViewById(R.id.loginGoogle).performClick();
        signIn(again, "quitter@example.com");
        await(() -> showsTitle(again, R.string.dialog_withdraw_login_title));
        // Accepting recovery this time lets the login go through to Unity.
        dialog().findViewById(R.id.buttonPositive).performClick();
        await(() -> unity("LoginCallback").size() > before);
        assertTrue(LoginManager.getInstance().isLogin());
    }

    @Test
    public void aBlockedAccountSeesWhy() throws Exception {
        LoginActivity screen = loginScreen();
        screen.findViewById(R.id.loginGoogle).performClick();
        signIn(screen, "blocked@example.com");
        // The blocked account's login fails with 500, and the server's reason reaches both the
        // dialog and the game log unchanged.
        await(() -> gameLog().contains("Login onError var1: 500"));
        String why = "This account is suspended for cheating until 2027-01-31.";
        assertEquals(why, text(dialog(), R.id.message));
        assertTrue(gameLog().contains(why));
        assertFalse(LoginManager.getInstance().isLogin());
    }

    private static boolean showsTitle(LoginActivity screen, int title) {
        // Null until a dialog has shown; checking isShowing skips one already dismissed, such as
        // the one the first attempt declined.
        Dialog shown = ShadowDialog.getLatestDialog();
        return shown != null && shown.isShowing() && screen.getString(title).equals(text(shown, R.id.title));
    }
}
