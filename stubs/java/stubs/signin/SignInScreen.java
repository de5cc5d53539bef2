package stubs.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the sign-in screens of Google, Facebook and Naver (services that can't be had
 * here): whoever drives it types the account's e-mail and signs in (button1), or cancels
 * (button2). Signing in ends it with RESULT_OK and the e-mail in EXTRA_EMAIL; cancelling with
 * RESULT_CANCELED and no data. A service that hears the outcome through a callback, as Naver's
 * does, starts it with a receiver.
 */
public class SignInScreen extends Activity implements View.OnClickListener {

    public static final String EXTRA_EMAIL = "email";
    private static final String EXTRA_SERVICE = "service";

    public interface Receiver {
        /**
         * The chosen account's e-mail; null when cancelled.
         */
        void onSignIn(String email);
    }

    private static Receiver receiver;

    private EditText email;

    public static Intent intent(Context context, String service) {
        return new Intent(context, SignInScreen.class).putExtra(EXTRA_SERVICE, service);
    }

    public static void start(Activity activity, String service, Receiver receiver) {
        SignInScreen.receiver = receiver;
        activity.startActivity(intent(activity, service));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText("Sign in with " + getIntent().getStringExtra(EXTRA_SERVICE));
        layout.addView(title);
        email = new EditText(this);
        email.setId(android.R.id.edit);
        email.setHint("e-mail");
        layout.addView(email);
        layout.addView(button(android.R.id.button1, "Sign in"));
        layout.addView(button(android.R.id.button2, "Cancel"));
        setContentView(layout);
    }

    private Button button(int id, String text) {
        Button button = new Button(this);
        button.setId(id);
        button.setText(text);
        button.setOnClickListener(this);
        return button;
    }

    @Override
    public void onClick(View v) {
        String chosen = v.getId() == android.R.id.button1 ? email.getText().toString().trim() : null;
        if ("".equals(chosen)) {
            return;
        }
        if (chosen == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_EMAIL, chosen));
        }
        Receiver pending = receiver;
        receiver = null;
        if (pending != null) {
            pending.onSignIn(chosen);
        }
        finish();
    }
}
