/*
 * When the email-binding dialog closes, keeps the typed email and code in the fragment so that
 * reopening the dialog refills them. It also stops the fragment's shared timer if one is set.
 */
package com.elnelio;

import android.content.DialogInterface;

/** 绑定邮箱弹出窗关闭监听器 */
class SysActivity$AccountFragment$4$1 implements DialogInterface.OnDismissListener {
	final SysActivity$AccountFragment$4 emailListener;

	SysActivity$AccountFragment$4$1(SysActivity$AccountFragment$4 listener) {
		this.emailListener = listener;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// 保存弹出窗里的邮箱和验证码
		emailListener.fragment.email = emailListener.fragment.emailEditText.getText().toString();
		emailListener.fragment.emailCaptcha = emailListener.fragment.captchaEditText.getText().toString();
		// cancel stops future runs and purge drops the cancelled tasks. Nulling the field keeps a
		// later dismiss from cancelling the same timer again.
		if (emailListener.fragment.timer != null) { // 释放验证码定时
			emailListener.fragment.timer.cancel();
			emailListener.fragment.timer.purge();
			emailListener.fragment.timer = null;
		}
	}
}
