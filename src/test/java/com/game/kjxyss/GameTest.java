package com.game.kjxyss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.dranoto.sdk.R;
import com.dranoto.sdk.login.LoginActivity;
import com.dranoto.sdk.notices.NoticeActivity;
import com.dranoto.sdk.permission.PermissionActivity;
import com.dranoto.sdk.terms.TermsActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import stubs.server.SdkServer;
import stubs.signin.SignInScreen;

/**
 * Runs the game as Android, Unity and the player do: Android creates App and MainActivity, the test
 * calls MainActivity's public methods as Unity does and works the SDK's screens as the player
 * does. The SDK talks to the server's stand-in, one for each test class, which runs in a JVM of its
 * own, as the app runs in a process of its own.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {

    protected static SdkServer server;
    private static final List<ActivityController<?>> screens = new ArrayList<>();
    private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    protected ActivityController<MainActivity> controller;
    protected MainActivity game;

    @Before
    public void startGame() throws Exception {
        if (server == null) {
            server = new SdkServer(new File("stubs/sdk-server.json"));
            System.setProperty("dranoto.server", server.start());
            final PrintStream out = System.out;
            System.setOut(new PrintStream(new OutputStream() {
                @Override
                public void write(int b) {
                    out.write(b);
                    synchronized (printed) {
                        printed.write(b);
                    }
                }
            }, true));
        }
        screens.clear();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        game = controller.get();
    }

    /** What the stand-ins printed so far: Unity's messages, analytics events. */
    protected static String printed() {
        synchronized (printed) {
            return printed.toString();
        }
    }

    /** The arguments of each message that Unity received for the method, oldest first. */
    protected static List<String> unity(String method) {
        List<String> args = new ArrayList<>();
        String prefix = "[Unity] SdkPluginLayer." + method + "(";
        for (String line : printed().split("\n")) {
            if (line.startsWith(prefix)) {
                args.add(line.substring(prefix.length(), line.length() - 1));
            }
        }
        return args;
    }

    /** What MainActivity wrote to the game's log. */
    protected static String gameLog() {
        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("my android")) {
            log.append(item.msg).append('\n');
        }
        return log.toString();
    }

    /** Runs the main thread until the condition holds; the network's answers arrive meanwhile. */
    protected static void await(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            closeFinishedScreens();
            if (condition.call()) {
                return;
            }
        }
        fail("timed out");
    }

    /** A screen that finished goes the way Android takes it: paused, stopped and destroyed. */
    private static void closeFinishedScreens() {
        for (Iterator<ActivityController<?>> open = screens.iterator(); open.hasNext(); ) {
            ActivityController<?> screen = open.next();
            if (screen.get().isFinishing()) {
                open.remove();
                screen.pause().stop().destroy();
            }
        }
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /** Lets requests under way finish. */
    protected static void settle() throws Exception {
        long end = System.currentTimeMillis() + 500;
        await(() -> System.currentTimeMillis() > end);
    }

    /** Takes the activity started last off Robolectric's two lists of starts; null when none. */
    protected IntentForResult take() {
        IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        shadowOf(game).getNextStartedActivity();
        return started;
    }

    private boolean started() {
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
    }

    /** The screen that was started last, created as Android creates it. */
    protected <T extends Activity> T screen(Class<T> type) throws Exception {
        await(this::started);
        Intent intent = take().intent;
        assertEquals(type.getName(), String.valueOf(intent.getComponent() == null ? intent : intent.getComponent().getClassName()));
        return open(type, intent);
    }

    /**
     * Works the sign-in screen that the login started: signs in as email, or cancels when email is
     * null. A screen started for a result hands it back to the activity that started it.
     */
    protected void signIn(Activity from, String email) throws Exception {
        await(this::started);
        IntentForResult started = take();
        SignInScreen screen = open(SignInScreen.class, started.intent);
        if (email != null) {
            ((EditText) screen.findViewById(android.R.id.edit)).setText(email);
        }
        screen.findViewById(email != null ? android.R.id.button1 : android.R.id.button2).performClick();
        if (started.requestCode >= 0) {
            shadowOf(from).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        }
    }

    /**
     * Init as the player goes through it: grants the permissions, agrees to all terms and reads the
     * notices, for each screen that the SDK shows.
     */
    protected void init() throws Exception {
        game.Init();
        Application app = RuntimeEnvironment.getApplication();
        while (!game.isInitedSuccess) {
            await(() -> game.isInitedSuccess || started());
            Intent next = shadowOf(app).peekNextStartedActivity();
            if (game.isInitedSuccess || next == null) {
                break;
            }
            String name = next.getComponent().getClassName();
            if (name.equals(PermissionActivity.class.getName())) {
                grantPermissions();
            } else if (name.equals(TermsActivity.class.getName())) {
                TermsActivity terms = screen(TermsActivity.class);
                terms.findViewById(R.id.btnAll).performClick();
                terms.findViewById(R.id.btnConfirm).performClick();
            } else {
                Activity notices = screen(NoticeActivity.class);
                notices.findViewById(R.id.btnClose).performClick();
                notices.findViewById(R.id.btnClose).performClick();
            }
        }
    }

    /** Works the permission screen: asks, and the system grants what it asks for. */
    protected void grantPermissions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PermissionActivity permissions = screen(PermissionActivity.class);
        permissions.findViewById(R.id.btnConfirm).performClick();
        String[] asked = shadowOf(permissions).getLastRequestedPermission().requestedPermissions;
        take(); // the system's permission dialog, answered here
        shadowOf(app).grantPermissions(asked);
        permissions.onRequestPermissionsResult(3000, asked, new int[asked.length]);
    }

    /** Logs in through Google's sign-in screen as email; returns the user token that Unity got. */
    protected String login(String email) throws Exception {
        game.LoginOut();
        int before = unity("LoginCallback").size();
        game.Login();
        LoginActivity screen = screen(LoginActivity.class);
        screen.findViewById(R.id.loginGoogle).performClick();
        signIn(screen, email);
        await(() -> unity("LoginCallback").size() > before);
        return unity("LoginCallback").get(before);
    }

    /** The dialog shown last. */
    protected static Dialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return notNull(ShadowDialog.getLatestDialog());
    }

    protected static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Runs an action that ends the app, which exits with status 0. */
    protected static void expectExit(Runnable action) {
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new Exit(status);
            }
        });
        try {
            action.run();
            fail("the app did not exit");
        } catch (Exit exit) {
            assertEquals(0, exit.status);
        } finally {
            System.setSecurityManager(before);
        }
    }

    private static final class Exit extends SecurityException {
        final int status;

        Exit(int status) {
            this.status = status;
        }
    }

    protected static <T> T notNull(T value) {
        assertNotNull(value);
        return value;
    }
}
