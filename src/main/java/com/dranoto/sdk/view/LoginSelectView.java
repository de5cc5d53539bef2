package com.dranoto.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.dranoto.sdk.R;
import com.dranoto.sdk.login.LoginManager;

/**
 * The login screen's platform buttons (loginGoogle, loginFaceBook, loginNaver), laid out in
 * act_login.
 */
public class LoginSelectView extends LinearLayout {

    private static final int[] TYPES = {LoginManager.GOOGLE, LoginManager.FACE_BOOK, LoginManager.NAVER};
    private static final int[] BUTTONS = {R.id.loginGoogle, R.id.loginFaceBook, R.id.loginNaver};

    public LoginSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the button of each login type in types, a sum of LoginManager's GOOGLE, FACE_BOOK and
     * NAVER, and hides the others.
     */
    public void setButtons(int types) {
        for (int i = 0; i < BUTTONS.length; i++) {
            findViewById(BUTTONS[i]).setVisibility((types & TYPES[i]) != 0 ? VISIBLE : GONE);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (int id : BUTTONS) {
            findViewById(id).setEnabled(enabled);
        }
    }

    /**
     * Each button tells the listener, which tells them apart by id.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        for (int id : BUTTONS) {
            findViewById(id).setOnClickListener(listener);
        }
    }
}
