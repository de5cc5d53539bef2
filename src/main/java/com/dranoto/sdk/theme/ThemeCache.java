/*
 * Keeps one lazily built theme object per theme id for the whole process. A theme is created on
 * the first getTheme call for its id and reused until clear is called.
 */
package com.dranoto.sdk.theme;

import android.util.SparseArray;

import com.dranoto.sdk.BaseActivity;
import com.dranoto.sdk.R;
import com.dranoto.sdk.permission.PermissionTheme;

public class ThemeCache {

    public static ThemeCache getInstance() {
        return Holder.instance;
    }

    private SparseArray<ThemeBase> themes = new SparseArray<>();

    private ThemeCache() {}

    public ThemeBase getTheme(BaseActivity activity, int theme) {
        ThemeBase tb = themes.get(theme);
        // An id with no case in createTheme stores null. That lookup then misses again, so
        // creation is retried on every call.
        if (tb == null) {
            tb = createTheme(activity, theme);
            themes.put(theme, tb);
        }
        return tb;
    }

    private ThemeBase createTheme(BaseActivity activity, int theme) {
        switch (theme) {
            case 11:
                return new PermissionTheme(activity, R.xml.permission_theme);
        }
        return null;
    }

    public void clear() {
        // After clearing, the next getTheme for any id builds a new theme with the activity passed
        // at that time.
        themes.clear();
    }

    private static class Holder {

        private static final ThemeCache instance = new ThemeCache();

    }

}
