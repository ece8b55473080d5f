/*
 * When the password dialog closes, stores the trimmed old and new password text in the fragment's
 * oldPasswd and newPasswd fields. Unlike the phone and email dismiss handlers, it does not touch
 * the timer.
 */
package com.elnelio;

import android.content.DialogInterface;

/** 修改密码弹出窗关闭监听器 */
class SysActivity$AccountFragment$5$1 implements DialogInterface.OnDismissListener {
	final SysActivity$AccountFragment$5 passwdListener;

	SysActivity$AccountFragment$5$1(SysActivity$AccountFragment$5 listener) {
		this.passwdListener = listener;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// 保存弹出窗里的密码
		passwdListener.fragment.oldPasswd = passwdListener.fragment.oldEditText.getText().toString().trim();
		passwdListener.fragment.newPasswd = passwdListener.fragment.newEditText.getText().toString().trim();
	}
}
