package com.dranoto.sdk.dialog;

import android.app.Activity;
import android.support.v4.app.FragmentManager;

/**
 * Support 패키지의 다이얼로그를 띄울 수 있도록 {@link FragmentManager}와 {@link Activity}를 제공한다.
 */
public interface DialogHost {

	/**
	 * Activities implementing this get SupportMessageDialog from PangSdkDialog instead of
	 * MessageDialog.
	 */
	FragmentManager getDialogFragmentManager();

    Activity getActivity();
}
