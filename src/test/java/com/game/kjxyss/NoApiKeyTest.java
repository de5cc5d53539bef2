/*
 * Checks that an empty dranoto_api_key makes each call of Init log error 20000 and leave
 * isInitedSuccess false. NoKeyGame wraps the activity's Resources so that only that one string
 * reads as empty.
 */
package com.game.kjxyss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.res.Resources;

import com.dranoto.sdk.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The game built with an empty dranoto_api_key, in a JVM where the SDK was never started. */
public class NoApiKeyTest extends GameTest {

    public static class NoKeyGame extends MainActivity {
        private Resources noKey;

        @Override
        public Resources getResources() {
            Resources resources = super.getResources();
            // Wrapped once and cached, so every later call returns the same overriding instance.
            if (noKey == null) {
                noKey = new Resources(resources.getAssets(), resources.getDisplayMetrics(), resources.getConfiguration()) {
                    @Override
                    public String getString(int id) {
                        return id == R.string.dranoto_api_key ? "" : super.getString(id);
                    }
                };
            }
            return noKey;
        }
    }

    @Test
    public void initReportsTheMissingKeyAtEachTry() {
        MainActivity noKey = Robolectric.buildActivity(NoKeyGame.class).setup().get();
        noKey.Init();
        noKey.Init();
        // The -1 limit keeps trailing empty parts, so the part count minus one is the number of
        // matches even when the log ends with one; two calls must give exactly two.
        assertEquals(2, gameLog().split("onError: 20000", -1).length - 1);
        assertFalse(noKey.isInitedSuccess);
    }
}
