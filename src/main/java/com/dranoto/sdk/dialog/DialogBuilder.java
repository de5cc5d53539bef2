package com.dranoto.sdk.dialog;

import android.content.DialogInterface;

/**
 * Common setters, so PangSdkDialog.initLocalizedDialog can fill either dialog class.
 */
interface DialogBuilder<T> {

	/**
	 * Both dialog classes look up an existing dialog under this tag.
	 */
	static final String TAG = "com.dranoto.sdk.dialog.c";

	/**
	 * 다이얼로그의 제목을 설정한다.
	 */
	DialogBuilder setTitle(String text);

	/**
	 * 다이얼로그의 본문내용을 설정한다.
	 */
	DialogBuilder setMessage(String text);

	/**
	 * 예 또는 동의 버튼의 텍스트.
	 */
	DialogBuilder setPositiveText(String text);

	/**
	 * 아니오 또는 비동의 버튼의 텍스트를 지정한다.
	 */
	DialogBuilder setNegativeText(String text);

    DialogBuilder setListener(DialogInterface.OnClickListener clickListener);
}
