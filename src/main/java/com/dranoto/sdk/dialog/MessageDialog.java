/*
 * A message dialog on the platform android.app.DialogFragment, used for activities that do not
 * implement DialogHost. Callers get an instance from findOrCreate, set texts, listener, theme or a
 * custom view with chained setters, then call showIn; onCreateDialog later turns that state into
 * an AlertDialog built from either the custom view or the default message layout. Button taps from
 * its own views go through onClick to the single clickListener, and a cancel is reported as
 * BUTTON_NEGATIVE. Only the four texts survive recreation through the saved state.
 */
package com.dranoto.sdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dranoto.sdk.R;

public class MessageDialog extends DialogFragment implements View.OnClickListener,
        DialogBuilder<FragmentManager> {

	/**
	 * Read only on the custom-view path of onCreateDialog; 0 there selects the AppCompat light
	 * alert style.
	 */
	private int theme;

	private String title;
	private String message;
	private String positiveText;
	private String negativeText;
    private String neutralText;

    /**
     * No setter here assigns it and it is not saved, so outside taps never cancel this dialog.
     */
    private boolean cancelable = false;
	private DialogInterface.OnClickListener clickListener;

	/**
	 * Set by setCustomView, or by onCreateDialog to the inflated default layout; whether it is
	 * null decides which branch onCreateDialog takes.
	 */
	private View contentView;
	
	/**
	 * 트랜잭션은 비동기적으로 커밋된다.
	 */
	public void showIn(FragmentManager manager) {
		FragmentTransaction ft = manager.beginTransaction();
		ft.add(this, TAG);
        // A state-loss commit does not throw when the activity's state is already saved, but an
        // add made then may be lost if the activity is recreated.
        ft.commitAllowingStateLoss();
	}

	/**
	 * 같은 태그의 팝업이 추가되지 않은 채 남아 있으면 재활용하고, 그렇지 않다면 새로 생성한다.
	 */
	static MessageDialog findOrCreate(Activity activity) {
		FragmentManager fm = activity.getFragmentManager();
		Fragment dialog = fm.findFragmentByTag(TAG);
		// Three cases: no fragment or one being removed gives a fresh instance; an added one is
		// removed and replaced; one that exists but is not added is returned as is, keeping its
		// earlier fields.
		if (dialog == null || dialog.isRemoving()) {
			dialog = Fragment.instantiate(activity, MessageDialog.class.getName());
		} else if(dialog.isAdded()) {
            fm.beginTransaction().remove(dialog).commit();
            dialog = Fragment.instantiate(activity, MessageDialog.class.getName());
        }
		return (MessageDialog) dialog;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {
			// getDialog is null when the fragment is not shown as a dialog; any exception here
			// leaves the window's default animation in place.
			getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		} catch (Exception e) {

		}
	}


    @Override
    public DialogBuilder setListener(DialogInterface.OnClickListener clickListener) {
        // The DialogBuilder methods forward to the typed setters so
        // PangSdkDialog.initLocalizedDialog can fill this class and SupportMessageDialog through
        // one interface.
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

	public MessageDialog setTheme(int theme) {
		this.theme = theme;
		return this;
	}

	/**
	 * 팝업의 모습을 지정하기 위한 뷰를 설정한다.
	 */
	public MessageDialog setCustomView(View customView){
		this.contentView = customView;
		return this;
	}

	/**
	 * 다이얼로그의 제목을 설정한다.
	 */
	public MessageDialog setTitleText(String text) {
		this.title = text;
		return this;
	}

	/**
	 * 다이얼로그의 본문내용을 설정한다.
	 */
	public MessageDialog setMessageText(String text) {
		message = text;
		return this;
	}

	/**
	 * 예 또는 동의 버튼의 텍스트.
	 */
	public MessageDialog setPositiveButtonText(String text) {
		positiveText = text;
		return this;
	}

	/**
	 * 아니오 또는 비동의 버튼의 텍스트를 지정한다.
	 */
	public MessageDialog setNegativeButtonText(String text) {
		negativeText = text;
		return this;
	}

    public MessageDialog setClickListener(DialogInterface.OnClickListener listener) {
        this.clickListener = listener;
        return this;
    }

	@Override
	public void onCancel(DialogInterface di) {
		super.onCancel(di);
		if (clickListener != null) {
			// A back press therefore reaches the listener as BUTTON_NEGATIVE, the same value the
			// negative button sends.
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
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// An instance recreated by the framework starts with empty fields and no custom view, so
		// after recreation the default-layout branch below rebuilds the dialog from these saved
		// texts.
		if (savedInstanceState != null) {
			title = savedInstanceState.getString("title");
			message = savedInstanceState.getString("message");
			positiveText = savedInstanceState.getString("positiveText");
			negativeText = savedInstanceState.getString("negativeText");
		}
		final android.app.AlertDialog.Builder builder;
		if (contentView != null) {
			if (theme == 0) {
				builder = new android.app.AlertDialog.Builder(getActivity(), R.style.Theme_AppCompat_Light_Dialog_Alert);
			} else {
				builder = new android.app.AlertDialog.Builder(getActivity(), theme);
			}

			builder.setView(contentView);
			final View buttonPositive = contentView.findViewById(R.id.buttonPositive);

			// A custom layout with its own positive view is handled in onClick; without one, a
			// non-null positiveText adds the builder's positive button, which calls clickListener
			// directly and lets AlertDialog close itself.
			if (buttonPositive != null) {
                buttonPositive.setOnClickListener(this);
            } else {
                if (positiveText != null) {
                    builder.setPositiveButton(positiveText, clickListener);
                }
            }

            // Negative and neutral texts are not applied on this path; only views with these ids
            // in the custom layout are wired.
            final View buttonNegative = contentView.findViewById(R.id.buttonNegative);
            if (buttonNegative != null) {
                buttonNegative.setOnClickListener(this);
            }
            final View buttonNeutral = contentView.findViewById(R.id.buttonNeutral);
            if (buttonNeutral != null) {
                buttonNeutral.setOnClickListener(this);
            }
		} else {
            builder = new android.app.AlertDialog.Builder(getActivity(), R.style.DranoToTheme_Transparent_DialogV4) ;
            contentView = getActivity().getLayoutInflater().inflate(R.layout.dialog_msg_default, null, false);

            if (title != null) {
                final TextView titleView = (TextView) contentView.findViewById(R.id.title);
                titleView.setText(title);
                titleView.setVisibility(View.VISIBLE);
            }

            if (message != null) {
                ((TextView) contentView.findViewById(R.id.message)).setText(message);
            }

            // The positive button is always wired and given text, so the default dialog has at
            // least one button even when every text is null.
            final TextView positive = (TextView) contentView.findViewById(R.id.buttonPositive);
            positive.setOnClickListener(this);

            // 긍정 버튼 텍스트가 없으면 기본 OK 문자열을 쓴다.
            if(positiveText == null){
                positive.setText(android.R.string.ok);
            }else{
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
		if(clickListener != null){
			int id = v.getId();
			// Example: a tap on buttonNegative gives BUTTON_NEGATIVE; a view with any other id
			// gives 0, which no BUTTON constant equals since they are negative, so no callback is
			// made.
			int which = id == R.id.buttonPositive ? DialogInterface.BUTTON_POSITIVE:
					id == R.id.buttonNegative ? DialogInterface.BUTTON_NEGATIVE:
							id == R.id.buttonNeutral ? DialogInterface.BUTTON_NEUTRAL:0;
			if(which != 0) {
				clickListener.onClick(getDialog(), which);
			}
		}
	}
}
