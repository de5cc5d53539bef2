/*
 * Static helpers that show SDK message dialogs from an Activity, choosing the fragment type by
 * whether the activity implements DialogHost: hosts get SupportMessageDialog shown with showFrom,
 * other activities get the platform MessageDialog shown with showIn. Resource-id variants fill
 * either class through initLocalizedDialog against the DialogBuilder interface, so one routine
 * serves both. String variants set only the values that are not null. showDialog instead hands
 * over a caller-built view with a transparent style.
 */
package com.dranoto.sdk.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.View;

import com.dranoto.sdk.R;
import com.dranoto.sdk.util.AppUtils;

public class PangSdkDialog {

    public static void showNetworkErrorDialog(Activity activity, DialogInterface.OnClickListener dialogListener) {
        // Title and message only; with both button ids 0 the default layout shows a single
        // positive button with the OK text.
        showLocalizedDialog(activity, R.string.dialog_network_error_title, R.string.dialog_network_error_msg, 0, 0, dialogListener);
    }

    public static void showNetworkErrorFinishDialog(Activity activity, DialogInterface.OnClickListener dialogListener) {
        // The positive button carries the finish-game text and reports BUTTON_POSITIVE; no
        // negative button is set.
        showLocalizedDialog(activity, R.string.dialog_network_error_title, R.string.dialog_network_error_msg, R.string.finish_game, 0, dialogListener);
    }

    public static void showGameFinishDialog(Activity activity, DialogInterface.OnClickListener dialogListener) {
        // Title id 0 leaves the title unset; positive finishes the game, negative cancels, and a
        // back press also reports BUTTON_NEGATIVE.
        showLocalizedDialog(activity, 0, R.string.dialog_finish_game_ask_msg, R.string.finish_game, android.R.string.cancel, dialogListener);
    }

    /**
     * 다국어가 적용되지 않은 문자열로 다이얼로그를 구성할 때 사용한다.
     */
    public static void showMessageDialog(Activity activity, String titleText, String messageText,
                                         String positiveButtonText, String negativeButtonText, DialogInterface.OnClickListener dialogListener) {
        // Only SupportMessageDialog needs a DialogHost, for its fragment manager; the platform
        // branch uses the activity's own manager.
        if (activity instanceof DialogHost) {
            final DialogHost host = (DialogHost) activity;
            final SupportMessageDialog msgDialog = DialogHelper.newSupportDialog(host)
                    .setClickListener(dialogListener);
            if (titleText != null) {
                msgDialog.setTitleText(titleText);
            }
            // Skipping nulls leaves whatever a reused instance from findOrCreate already holds
            // rather than clearing it.
            if (messageText != null) {
                msgDialog.setMessageText(messageText);
            }
            if (positiveButtonText != null) {
                msgDialog.setPositiveButtonText(positiveButtonText);
            }
            if (negativeButtonText != null) {
                msgDialog.setNegativeButtonText(negativeButtonText);
            }
            msgDialog.showFrom(host);
        } else {
            final MessageDialog msgDialog = MessageDialog.findOrCreate(activity)
                    .setClickListener(dialogListener);
            if (titleText != null) {
                msgDialog.setTitleText(titleText);
            }
            if (messageText != null) {
                msgDialog.setMessageText(messageText);
            }
            if (positiveButtonText != null) {
                msgDialog.setPositiveButtonText(positiveButtonText);
            }
            if (negativeButtonText != null) {
                msgDialog.setNegativeButtonText(negativeButtonText);
            }
            msgDialog.showIn(activity.getFragmentManager());
        }
    }

    private static void initLocalizedDialog(Activity activity, DialogBuilder msgDialog, int titleResId, int messageResId,
                                            int positiveButtonResId, int negativeButtonResId, DialogInterface.OnClickListener dialogListener) {

        // Strings come from the Resources that AppUtils.createLocalizedResources returns for the
        // activity, not from activity.getString.
        final Resources res = AppUtils.createLocalizedResources(activity);
        // Set even when null, which replaces any listener a reused instance still had.
        msgDialog.setListener(dialogListener);
        // Any id not greater than zero, such as the 0 passed by the network-error and game-finish
        // helpers, leaves that field unset.
        if (titleResId > 0) {
            msgDialog.setTitle(res.getString(titleResId));
        }
        if (messageResId > 0) {
            msgDialog.setMessage(res.getString(messageResId));
        }
        if (positiveButtonResId > 0) {
            msgDialog.setPositiveText(res.getString(positiveButtonResId));
        }
        if (negativeButtonResId > 0) {
            msgDialog.setNegativeText(res.getString(negativeButtonResId));
        }
    }

    /**
     * 로컬라이징 기능이 적용된 다이얼로그를 구성할때 사용한다.
     */
    public static void showLocalizedDialog(Activity activity, int titleResId, int messageResId,
                                           int positiveButtonResId, int negativeButtonResId, DialogInterface.OnClickListener dialogListener) {
        if (activity instanceof DialogHost) {
            final DialogHost host = (DialogHost) activity;
            final SupportMessageDialog msgDialog = DialogHelper.newSupportDialog(host);
            initLocalizedDialog(activity, msgDialog, titleResId, messageResId, positiveButtonResId, negativeButtonResId, dialogListener);
            msgDialog.showFrom(host);
        } else {
            final MessageDialog msgDialog = MessageDialog.findOrCreate(activity);
            initLocalizedDialog(activity, msgDialog, titleResId, messageResId, positiveButtonResId, negativeButtonResId, dialogListener);
            msgDialog.showIn(activity.getFragmentManager());
        }
    }

    public static void showDialog(Activity activity, View contentView, DialogInterface.OnClickListener dialogListener) {
        if (activity instanceof DialogHost) {
            final DialogHost host = (DialogHost) activity;
            final SupportMessageDialog msgDialog = DialogHelper.newSupportDialog(host);
            // The two branches use different transparent styles; setTheme only matters because a
            // custom view is set, since onCreateDialog reads the theme on that path alone.
            msgDialog.setTheme(R.style.DranoToTheme_Transparent_Dialog)
                    .setClickListener(dialogListener)
                    .setCustomView(contentView)
                    .showFrom(host);
        } else {
            final MessageDialog msgDialog = MessageDialog.findOrCreate(activity);
            msgDialog.setTheme(R.style.DranoToTheme_Transparent_DialogV4)
                    .setClickListener(dialogListener)
                    .setCustomView(contentView)
                    .showIn(activity.getFragmentManager());
        }
    }
}
