package com.dranoto.sdk.permission;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.TextView;

import com.dranoto.sdk.BaseActivity;
import com.dranoto.sdk.R;
import com.dranoto.sdk.theme.ThemeCache;

/**
 * Lists the permissions that the game still needs and asks for them. The result is RESULT_OK once
 * all are granted; leaving before that reports 9999, which ends the app, as the terms screen does.
 */
public class PermissionActivity extends BaseActivity {

    private static final String EXTRA_PERMISSIONS = "extra_permissions";

    private String[] permissions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        setContentView(R.layout.act_permission);

        PermissionTheme theme = (PermissionTheme) ThemeCache.getInstance().getTheme(this, 11);
        ((TextView) findViewById(R.id.title)).setText(theme.getTitle());
        StringBuilder message = new StringBuilder(theme.getMessage());
        for (String permission : permissions) {
            message.append("\n\u2022 ").append(permission.substring(permission.lastIndexOf('.') + 1));
        }
        ((TextView) findViewById(R.id.message)).setText(message);

        findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityCompat.requestPermissions(PermissionActivity.this, permissions, getRequestCode());
            }
        });
        setResultCode(9999);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denied permission keeps the screen, so that it can be asked for again.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        setResultCode(Activity.RESULT_OK);
        finish();
    }

    @Override
    protected int getRequestCode() {
        return 3000;
    }

    static Intent createIntent(Activity activity, String[] permissions) {
        return buildStateIntent(activity).setClass(activity, PermissionActivity.class)
                .putExtra(EXTRA_PERMISSIONS, permissions);
    }
}
