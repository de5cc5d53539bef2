/*
 * Static entry points that fill a support-library message dialog and show it through a DialogHost.
 * Texts come either as resource ids resolved on the host's activity or as plain strings, and both
 * paths end in showMessage, which gets the tagged SupportMessageDialog from findOrCreate and shows
 * it with showDialog. The two network-error methods only forward to PangSdkDialog, which picks the
 * support or platform fragment on its own.
 */
package com.dranoto.sdk.dialog;

import android.app.Activity;
import android.content.DialogInterface.OnClickListener;

import com.dranoto.sdk.R;

/**
 * 다이얼로그를 생성하고 띄우는 정적 메소드를 갖는다.
 */
public class DialogHelper {

    public static void showNetworkError(Activity activity, OnClickListener dialogListener) {
        PangSdkDialog.showNetworkErrorDialog(activity, dialogListener);
    }

    public static void showNetworkErrorFinish(Activity activity, OnClickListener dialogListener) {
        PangSdkDialog.showNetworkErrorFinishDialog(activity, dialogListener);
    }

    /**
     * Support 패키지의 다이얼로그를 리턴한다.
     */
    public static SupportMessageDialog newSupportDialog(DialogHost host) {
        // May hand back an existing, not yet added instance that still holds the texts and
        // listener from an earlier use, so callers should set every field they rely on.
        return SupportMessageDialog.findOrCreate(host);
    }

    public static void showMessageByResId(DialogHost host, int messageResId, int positiveTextResId,
                                          int negativeTextResId, OnClickListener clickListener) {
        Activity activity = host.getActivity();
        // getString throws for an id that is not a string resource, so all three ids must be valid
        // here; unlike PangSdkDialog there is no 0-means-omit rule.
        final String message = activity.getString(messageResId);
        final String positiveText = activity.getString(positiveTextResId);
        final String negativeText = activity.getString(negativeTextResId);
        showMessage(host, message, positiveText, negativeText, clickListener);
    }

    /**
     * @param host  팝업을 띄울 호스트
     * @param messageText 내용 텍스트.
     * @param positiveButtonText 긍정 버튼의 텍스트. null이면 기본 OK 문자열을 쓴다.
     * @param negativeButtonText 부정 버튼의 텍스트. null이면 버튼이 보이지 않는다.
     * @param clickListener
     */
    public static void showMessage(DialogHost host, String messageText, String positiveButtonText,
                                   String negativeButtonText, OnClickListener clickListener) {

        SupportMessageDialog.findOrCreate(host)
                .setMessageText(messageText)
                .setPositiveButtonText(positiveButtonText)
                .setNegativeButtonText(negativeButtonText)
                .setClickListener(clickListener)
                .showDialog(host.getDialogFragmentManager());
    }

    /**
     * 본문만 지정한 메시지 다이얼로그를 띄운다.
     */
    public static void showSimpleMessage(DialogHost host, String messageText,
        OnClickListener clickListener) {
        // With both button texts null the default layout shows one button with the OK text, and
        // pressing it reports BUTTON_POSITIVE.
        showMessage(host, messageText, null, null, clickListener);
    }

	/**
	 * 회원탈퇴한 ID로 로그인할 때 다이얼로그를 띄운다.
	 * @param canReturn 탈퇴자 계정 복구 가능 여부.
	 */
	public static void showWithdrawDialog(DialogHost host, boolean canReturn, String nickname,
                                          OnClickListener clickListener) {

        final SupportMessageDialog dialog = newSupportDialog(host);
    	final Activity activity = host.getActivity();
        dialog.setTitleText(activity.getString(R.string.dialog_withdraw_login_title))
                .setClickListener(clickListener)
                .setCanceledOnTouchOutside(false);

        // Outside taps are turned off above for both branches, but a back press still cancels, and
        // onCancel then reports BUTTON_NEGATIVE just like the cancel button.
        if(canReturn) {
            dialog.setMessageText(activity.getString(R.string.dialog_withdraw_login_msg))
                    .setPositiveButtonText(activity.getString(R.string.return_withdraw))
                    .setNegativeButtonText(activity.getString(android.R.string.cancel));
        } else {
            // The OK text goes on the negative button, so pressing it reports BUTTON_NEGATIVE;
            // positive text stays unset and the default layout falls back to its own OK string.
            dialog.setMessageText(activity.getString(R.string.dialog_login_return_user_over_days))
                    .setNegativeButtonText(activity.getString(android.R.string.ok));
        }
        dialog.showFrom(host);
    }
}
