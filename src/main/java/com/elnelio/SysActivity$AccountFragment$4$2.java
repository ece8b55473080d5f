/*
 * Validates the email typed in the binding dialog and, if it passes, asks the index server to send
 * a verification code to it. The trimmed email is saved into the fragment before checking. An
 * invalid email, or the one already bound, gets a toast, a vibration and the cursor at the end of
 * the field. Otherwise the dialog shows its progress bar, labels the send button as sending and
 * disables it.
 */
package com.elnelio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.widget.Toast;

import com.elnelio.lib.Functions;
import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncIndex;

/** 发送邮箱验证码监听器 */
class SysActivity$AccountFragment$4$2 implements View.OnClickListener {
	final SysActivity$AccountFragment$4 emailListener;

	SysActivity$AccountFragment$4$2(SysActivity$AccountFragment$4 listener) {
		this.emailListener = listener;
	}

	/**
	 * Lint's default-locale warning on toLowerCase is silenced; the case comparison uses the
	 * device's locale.
	 */
	@SuppressLint("DefaultLocale")
	@Override
	public void onClick(View v) {
		SysActivity.AccountFragment fragment = emailListener.fragment;
		// 检测邮箱
		fragment.email = fragment.emailEditText.getText().toString().trim();
		if (!Functions.isEmail(fragment.email)) {
			Toast.makeText(fragment.getActivity(), "请填写合法的邮箱", Toast.LENGTH_LONG).show();
			Vibrator vibrator = (Vibrator) fragment.getActivity().getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(100);
			fragment.emailEditText.requestFocus();
			fragment.emailEditText.setSelection(fragment.email.length());
		} else if (fragment.email.toLowerCase().equals(Setting.userAccount.userid.toLowerCase())) {
			// Both sides are lowercased first, so a case-only difference still counts as the bound
			// email, which is held in userid.
			Toast.makeText(fragment.getActivity(), "你输入的邮箱是你的绑定邮箱", Toast.LENGTH_LONG).show();
			Vibrator vibrator = (Vibrator) fragment.getActivity().getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(300);
			fragment.emailEditText.requestFocus();
			fragment.emailEditText.setSelection(fragment.email.length());
		} else {
			fragment.emailProgressBar.setVisibility(View.VISIBLE);
			// Nothing in this listener re-enables the button, so repeated taps cannot start
			// parallel requests from here.
			fragment.sendEmailCaptchaButton.setEnabled(false);
			fragment.sendEmailCaptchaButton.setText("发送中");
			// 向服务器发送邮箱验证码
			SyncIndex syncIndex = new SyncIndex(Setting.indexURL, Setting.encoding, fragment.getActivity());
			syncIndex.sendEmailCaptcha(fragment.email);
			// 设置发送邮箱验证码回调事件
			syncIndex.setSendEmailCaptchaCallBack(new SysActivity$AccountFragment$4$2$1(this));
		}
	}
}
