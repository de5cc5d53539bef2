/*
 * Checks each permission and, if any is missing, opens PermissionActivity with only the missing
 * ones. The caller gets the boolean now and the screen's result for request 3000 later.
 */
package com.dranoto.sdk.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public final class PermissionManager {

    private static final PermissionManager INSTANCE = new PermissionManager();

    public static PermissionManager getInstance() {
        return INSTANCE;
    }

    private PermissionManager() {
    }

    /**
     * True when every permission is granted. Otherwise opens the permission screen for the missing
     * ones, which ends request 3000, and returns false.
     */
    public boolean requestIfNeeded(Activity activity, String[] permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            // Order is kept. For [A, B, C] with only B granted, the screen asks for A and C.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // An empty permissions array also lands here and returns true without opening anything.
        if (missing.isEmpty()) {
            return true;
        }
        activity.startActivity(PermissionActivity.createIntent(activity, missing.toArray(new String[0])));
        return false;
    }
}
