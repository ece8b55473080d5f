/*
 * When the phone-binding dialog closes, keeps the typed number and code in the fragment so that
 * reopening the dialog refills them. It also stops the fragment's shared timer if one is set.
 */
package com.elnelio;

import android.content.DialogInterface;

/** 绑定手机弹出窗关闭监听器 */
class SysActivity$AccountFragment$3$1 implements DialogInterface.OnDismissListener {
	final SysActivity$AccountFragment$3 mobileListener;

	SysActivity$AccountFragment$3$1(SysActivity$AccountFragment$3 listener) {
		this.mobileListener = listener;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// 保存弹出窗里的手机号码和验证码
		mobileListener.fragment.mobile = mobileListener.fragment.mobileEditText.getText().toString();
		mobileListener.fragment.captcha = mobileListener.fragment.mobileCaptchaEditText.getText().toString();
		// cancel stops future runs and purge drops the cancelled tasks. Nulling the field keeps a
		// later dismiss from cancelling the same timer again.
		if (mobileListener.fragment.timer != null) { // 释放验证码定时
			mobileListener.fragment.timer.cancel();
			mobileListener.fragment.timer.purge();
			mobileListener.fragment.timer = null;
		}
	}
}
