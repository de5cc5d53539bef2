package com.game.kjxyss;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.SdkServer;

/**
 * The app's start, under Robolectric, with the server's stand-in: Android creates App and
 * MainActivity; then, doing Unity's part and no more, it calls Init() and prints each message that
 * Unity receives (the Unity stand-in prints them) and each screen that the SDK shows.
 * Run it with: mvn -q -Pstart test
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {

    @Test
    public void start() throws Exception {
        SdkServer server = new SdkServer(new File("stubs/sdk-server.json"));
        System.setProperty("dranoto.server", server.start());
        try {
            MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
            game.Init();
            for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(20)) {
                shadowOf(Looper.getMainLooper()).idle();
                Intent screen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (screen != null) {
                    System.out.println("[SDK] shows " + (screen.getComponent() != null ? screen.getComponent().getClassName() : screen));
                }
            }
        } finally {
            server.stop();
        }
    }
}
