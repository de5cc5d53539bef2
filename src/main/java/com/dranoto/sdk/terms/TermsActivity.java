/*
 * Shows a consent screen for two documents whose URLs arrive as intent extras. onCreate checks the
 * extras, wires the check boxes and buttons to this activity as listener, and presets the result
 * to 9999. Confirm saves the push choices and the agreement through getSdkPreferences and switches
 * the result to -1. The two show buttons open a dialog whose web view loads the URL from the
 * intent, backed by a named file in a subfolder of the cache directory.
 */
package com.dranoto.sdk.terms;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dranoto.sdk.BaseActivity;
import com.dranoto.sdk.R;
import com.dranoto.sdk.dialog.DialogHelper;
import com.dranoto.sdk.dialog.SupportMessageDialog;
import com.dranoto.sdk.util.Logger;
import com.dranoto.sdk.view.ProgressView;
import com.dranoto.sdk.view.TermsView;

import java.io.File;

public class TermsActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private static final String TAG = "TermsActivity";

	public static final String EXTRA_TERMS_URL = "extra_terms_url";
	public static final String EXTRA_PRIVACY_URL = "extra_privacy_url";

	private String termsUrl;
	private String privacyUrl;

	private CheckBox termsCheck;
	private CheckBox privacyCheck;
	private CheckBox notifyNightCheck;
	private View confirmButton;

	private ProgressView progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent data = getIntent();
		termsUrl = data.getStringExtra(EXTRA_TERMS_URL);
		privacyUrl = data.getStringExtra(EXTRA_PRIVACY_URL);

		// With either URL missing, the layout is never set and the view fields stay null, so only
		// the exit dialog and back handling can run.
		if (termsUrl == null || privacyUrl == null) {
			showExitDialog();
			return;
		}

		setContentView(R.layout.act_terms);
		progress = new ProgressView(this);

		termsCheck = (CheckBox) findViewById(R.id.checkTerms);
		privacyCheck = (CheckBox) findViewById(R.id.checkPrivacy);
		notifyNightCheck = (CheckBox) findViewById(R.id.checkNotifyNight);
		confirmButton = findViewById(R.id.btnConfirm);

		// Only the two required boxes drive the confirm button; the night notification box is
		// optional and has no listener.
		termsCheck.setOnCheckedChangeListener(this);
		privacyCheck.setOnCheckedChangeListener(this);

		confirmButton.setOnClickListener(this);
		findViewById(R.id.btnAll).setOnClickListener(this);
		findViewById(R.id.btnShowTerms).setOnClickListener(this);
		findViewById(R.id.btnShowPrivacy).setOnClickListener(this);

		// Default result: saveAgreementAndFinish replaces it with -1, so closing the screen any
		// other way still reports 9999.
		setResultCode(9999);
	}

	@Override
	protected int getRequestCode() {
		return 3010;
	}

	private void onPageLoaded() {
		// Do nothing now
	}

	private void showTermsView(String title, String urlLocale, String urlEn, String localFileName) {
		progress.show(this);

		final SupportMessageDialog dialog = DialogHelper.newSupportDialog(TermsActivity.this);
		dialog.setTheme(R.style.DranoToTheme_Transparent_Dialog);
		dialog.setTitleText(title);

		// A failed mkdir is only logged; loading goes on with a file path inside a directory that
		// may not exist.
		File termsFileDir = new File(getCacheDir(), "DranoTo");
		if (!termsFileDir.exists()) {
			Logger.debug(TAG, "showTermsView: file.exists() false");
			if (termsFileDir.mkdir()) {
				Logger.debug(TAG, "showTermsView: file.mkdir() true");
			} else {
				Logger.debug(TAG, "showTermsView: file.mkdir() false");
			}
		}
		File termsFile = new File(termsFileDir, localFileName);

		View form = getLayoutInflater().inflate(R.layout.dialog_web_view, null);
		dialog.setCustomView(form);

		((TextView) form.findViewById(R.id.title)).setText(title);
		TermsView webView = (TermsView) form.findViewById(R.id.webView);
		webView.loadCachedPage(urlEn, termsFile);

		webView.setListener(new TermsView.TermsListener() {
			
			@Override
			public void onNavigate(String url, String fileName) {
			}
			
			@Override
			public void onLoaded() {
				progress.hide();
				onPageLoaded();
			}
			
			@Override
			public void onError() {
				progress.hide();

				// The dialog is normally already on screen from the showFrom call at the end of
				// this method, so it is shown again only if it was closed before the error
				// arrived.
				if (dialog.isVisible()) {
					return;
				}

				dialog.showFrom(TermsActivity.this);
			}
		});
		webView.loadUrl(urlEn);
		// The page shows in the dialog while it loads.
		dialog.showFrom(this);
	}

	private void showExitDialog() {
		DialogHelper.showNetworkErrorFinish(this, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				setResultCode(9999);
				finish();
			}
		});
	}

	private void saveAgreementAndFinish() {
		getSdkPreferences().setAgreed(true);
		getSdkPreferences().setTermsUrl(termsUrl);
		getSdkPreferences().setPrivacyUrl(privacyUrl);

		setResultCode(-1);
		finish();
	}

	public static Intent createIntent(Activity activity, String termsUrl, String privacyUrl) {
		return buildStateIntent(activity).setClass(activity, TermsActivity.class)
				.putExtra(EXTRA_TERMS_URL, termsUrl)
				.putExtra(EXTRA_PRIVACY_URL, privacyUrl);
	}

	@Override
	public void onBackPressed() {
		// Only the negative button finishes with 9999; any other button just closes the prompt and
		// leaves the user on the consent screen.
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case DialogInterface.BUTTON_NEGATIVE:
						setResultCode(9999);
						finish();
						break;
				}
			}
		};

		DialogHelper.showMessageByResId(this,
				R.string.dialog_cancel_terms_msg, android.R.string.ok, R.string.finish, listener);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btnAll) {
			// Setting the two required boxes fires onCheckedChanged, which enables the confirm
			// button.
			termsCheck.setChecked(true);
			privacyCheck.setChecked(true);
			notifyNightCheck.setChecked(true);
		} else if (id == R.id.btnConfirm) {
			if (!termsCheck.isChecked() || !privacyCheck.isChecked()) {
				return;
			}

			// Past the guard above the terms box is checked, so push receive is written as true,
			// while the night setting follows the optional box.
			getSdkPreferences().setPushReceive(termsCheck.isChecked());
			getSdkPreferences().setPushReceiveNight(notifyNightCheck.isChecked());

			saveAgreementAndFinish();
		} else if (id == R.id.btnShowTerms) {
			showTermsView(termsCheck.getText().toString(), getSdkPreferences().getTermsUrl(), termsUrl, "term.mht");
		} else if (id == R.id.btnShowPrivacy) {
			showTermsView(privacyCheck.getText().toString(), getSdkPreferences().getPrivacyUrl(), privacyUrl, "privacy.mht");
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		confirmButton.setEnabled(termsCheck.isChecked() && privacyCheck.isChecked());
	}
}
