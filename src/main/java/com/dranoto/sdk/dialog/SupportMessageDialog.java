/*
 * The support-library counterpart of the message dialog, used when the activity implements
 * DialogHost. findOrCreate returns an instance, chained setters fill texts, neutral text,
 * outside-touch cancelation, theme, custom view and listener, and showFrom or showDialog adds it
 * under TAG. onCreateDialog builds an AlertDialog from that state with the custom view or the
 * default message layout, routes button taps through onClick to clickListener, and reports a
 * cancel as BUTTON_NEGATIVE. The texts and the outside-touch flag are saved and restored across
 * recreation.
 */
package com.dranoto.sdk.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.dranoto.sdk.R;

public class SupportMessageDialog extends DialogFragment implements View.OnClickListener,
        DialogBuilder<FragmentManager> {

	/**
	 * Read only when a custom view is set; 0 builds the AlertDialog with the activity's default
	 * alert theme.
	 */
	private int theme;

	private String title;
	private String message;
	private String positiveText;
	private String negativeText;
	private String neutralText;

	/**
	 * Defaults to true, so outside taps cancel unless setCanceledOnTouchOutside(false) is called;
	 * that cancel reaches the listener as BUTTON_NEGATIVE.
	 */
	private boolean cancelable = true;
	private DialogInterface.OnClickListener clickListener;

	private View contentView;

	public void showDialog(FragmentManager fm) {
		try {
			// show commits a normal transaction, which the support FragmentManager refuses with an
			// exception once the host's state is saved; the catch retries through addTo, whose
			// commit allows state loss.
			show(fm, TAG);
		} catch (Exception e) {
			addTo(fm);
		}
	}

	public void showFrom(DialogHost host) {
		showDialog(host.getDialogFragmentManager());
	}

	public void addTo(FragmentManager manager) {
		final FragmentTransaction ft = manager.beginTransaction();
		ft.add(this, TAG);
		// Such a commit does not throw after the state is saved, but the added dialog may be lost
		// if the activity is recreated.
		ft.commitAllowingStateLoss();
	}

	/**
	 * 같은 태그의 팝업이 추가되지 않은 채 남아 있으면 재활용하고, 그렇지 않다면 새로 생성한다.
	 */
	static SupportMessageDialog findOrCreate(DialogHost host) {
		final FragmentManager fm = host.getDialogFragmentManager();
		Fragment dialog = fm.findFragmentByTag(TAG);
		// Same three cases as the platform class: missing or being removed gives a new instance,
		// added is removed and replaced, and an existing unadded one is reused with its earlier
		// fields.
		if (dialog == null || dialog.isRemoving()) {
			dialog = Fragment.instantiate(host.getActivity(), SupportMessageDialog.class.getName());
		} else if(dialog.isAdded()) {
			// The removal also allows state loss, so findOrCreate can run after the host's state
			// is saved.
			fm.beginTransaction().remove(dialog).commitAllowingStateLoss();
			dialog = Fragment.instantiate(host.getActivity(), SupportMessageDialog.class.getName());
		}
		return (SupportMessageDialog) dialog;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {
			// getDialog is null when the fragment is not shown as a dialog; any exception leaves
			// the default window animation.
			getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		} catch (Exception e) {

		}
	}

	@Override
	public DialogBuilder setListener(DialogInterface.OnClickListener clickListener) {
		// These DialogBuilder methods forward to the typed setters so
		// PangSdkDialog.initLocalizedDialog can fill either dialog class.
		return setClickListener(clickListener);
	}

	@Override
	public DialogBuilder setNegativeText(String text) {
		return setNegativeButtonText(text);
	}

	@Override
	public DialogBuilder setPositiveText(String text) {
		return setPositiveButtonText(text);
	}

	@Override
	public DialogBuilder setMessage(String text) {
		return setMessageText(text);
	}

	@Override
	public DialogBuilder setTitle(String text) {
		return setTitleText(text);
	}

	/**
	 * 사용자 지정 뷰를 쓸 때 적용할 다이얼로그의 테마를 지정한다.
	 */
	public SupportMessageDialog setTheme(int theme) {
		this.theme = theme;
		return this;
	}

	/**
	 * 팝업의 모습을 지정하기 위한 뷰를 설정한다.
	 */
	public SupportMessageDialog setCustomView(View customView) {
		this.contentView = customView;
		return this;
	}

	/**
	 * 다이얼로그의 제목을 설정한다.
	 */
	public SupportMessageDialog setTitleText(String text) {
		this.title = text;
		return this;
	}

	/**
	 * 다이얼로그의 본문내용을 설정한다.
	 */
	public SupportMessageDialog setMessageText(String text) {
		message = text;
		return this;
	}

	/**
	 * 예 또는 동의 버튼의 텍스트.
	 */
	public SupportMessageDialog setPositiveButtonText(String text) {
		positiveText = text;
		return this;
	}

	/**
	 * 아니오 또는 비동의 버튼의 텍스트를 지정한다.
	 */
	public SupportMessageDialog setNegativeButtonText(String text) {
		negativeText = text;
		return this;
	}

	public SupportMessageDialog setNeutralButtonText(String text) {
		neutralText = text;
		return this;
	}

	public SupportMessageDialog setCanceledOnTouchOutside(boolean cancelable) {
		// Applied to the AlertDialog only in onCreateDialog, so it must be set before the dialog
		// is created.
		this.cancelable = cancelable;
		return this;
	}

	public SupportMessageDialog setClickListener(DialogInterface.OnClickListener listener) {
		this.clickListener = listener;
		return this;
	}

	@Override
	public void onCancel(DialogInterface di) {
		super.onCancel(di);
		if (clickListener != null) {
			clickListener.onClick(getDialog(), DialogInterface.BUTTON_NEGATIVE);
		}
	}

	/**
	 * The texts come back in onCreateDialog when the framework recreates the dialog. The listener
	 * and a custom view are the caller's objects and are not kept.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("title", title);
		outState.putString("message", message);
		outState.putString("positiveText", positiveText);
		outState.putString("negativeText", negativeText);
		outState.putString("neutralText", neutralText);
		outState.putBoolean("cancelable", cancelable);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Example: after rotation the recreated instance has no custom view or listener, so a
		// dialog built with cancelable false and a neutral text comes back through the default
		// layout with the neutral button visible and outside taps still ignored.
		if (savedInstanceState != null) {
			title = savedInstanceState.getString("title");
			message = savedInstanceState.getString("message");
			positiveText = savedInstanceState.getString("positiveText");
			negativeText = savedInstanceState.getString("negativeText");
			neutralText = savedInstanceState.getString("neutralText");
			cancelable = savedInstanceState.getBoolean("cancelable");
		}
		final android.app.AlertDialog.Builder builder;
		if (contentView != null) {
			if (theme == 0) {
				// The Builder without a style takes its alert theme from the activity.
				builder = new android.app.AlertDialog.Builder(getActivity());
			} else {
				builder = new android.app.AlertDialog.Builder(getActivity(), theme);
			}

			builder.setView(contentView);
			final View buttonPositive = contentView.findViewById(R.id.buttonPositive);

			// A positive view in the custom layout goes through onClick; otherwise a non-null
			// positiveText adds the builder's button, which calls clickListener directly and
			// closes the dialog itself.
			if (buttonPositive != null) {
				buttonPositive.setOnClickListener(this);
			} else {
				if (positiveText != null) {
					builder.setPositiveButton(positiveText, clickListener);
				}
			}

			// Negative and neutral texts are not applied on this path; only matching views in the
			// custom layout get wired.
			final View buttonNegative = contentView.findViewById(R.id.buttonNegative);

			if (buttonNegative != null) {
				buttonNegative.setOnClickListener(this);
			}

			final View buttonNeutral = contentView.findViewById(R.id.buttonNeutral);
			if (buttonNeutral != null) {
				buttonNeutral.setOnClickListener(this);
			}
		} else {
			builder = new android.app.AlertDialog.Builder(getActivity(), R.style.DranoToTheme_Transparent_Dialog) ;
			contentView = getActivity().getLayoutInflater().inflate(R.layout.dialog_msg_default, null, false);

			if (title != null) {
				final TextView titleView = (TextView) contentView.findViewById(R.id.title);
				titleView.setText(title);
				titleView.setVisibility(View.VISIBLE);
			}

			if (message != null) {
				((TextView) contentView.findViewById(R.id.message)).setText(message);
			}

			// The positive button is always wired and given text, so the default layout has at
			// least one button even when every text is null.
			final TextView positive = (TextView) contentView.findViewById(R.id.buttonPositive);
			positive.setOnClickListener(this);

			// 긍정 버튼 텍스트가 없으면 기본 OK 문자열을 쓴다.
			if (positiveText == null) {
				positive.setText(android.R.string.ok);
			} else {
				positive.setText(positiveText);
			}

			if (negativeText != null) {
				TextView negativeButton = (TextView) contentView.findViewById(R.id.buttonNegative);
				negativeButton.setOnClickListener(this);
				negativeButton.setText(negativeText);
				negativeButton.setVisibility(View.VISIBLE);
			}

			if (neutralText != null) {
				TextView neutralButton = (TextView) contentView.findViewById(R.id.buttonNeutral);
				neutralButton.setOnClickListener(this);
				neutralButton.setText(neutralText);
				neutralButton.setVisibility(View.VISIBLE);
			}

			builder.setView(contentView);
		}
		final android.app.AlertDialog dialog = builder.create();
		if(dialog != null) {
			dialog.setCanceledOnTouchOutside(cancelable);
		}
		return dialog;
	}

	/**
	 * 다이얼로그를 닫고, 눌린 버튼에 맞는 값으로 리스너를 호출한다.
	 */
	@Override
	public void onClick(View v) {
		dismiss();
		if (clickListener != null) {
			int id = v.getId();
			// Example: tapping buttonNeutral gives BUTTON_NEUTRAL; any other id gives 0, which no
			// BUTTON constant equals since they are negative, so the listener is skipped.
			int which = id == R.id.buttonPositive ? DialogInterface.BUTTON_POSITIVE :
					id == R.id.buttonNegative ? DialogInterface.BUTTON_NEGATIVE :
							id == R.id.buttonNeutral ? DialogInterface.BUTTON_NEUTRAL : 0;
			if (which != 0) {
				clickListener.onClick(getDialog(), which);
			}
		}
	}
}
