/*
 * Confirm handler of the email-binding dialog: it trims both fields into the fragment and checks
 * them in order, stopping at the first failure. If both fields are empty, the dialog just closes.
 * An invalid email, the already bound email (ignoring case), or a code outside 4 to 10 characters
 * each gets a toast, a vibration and focus on the faulty field. When every check passes it shows
 * progress, disables both buttons and sends the email and code to the home server, with
 * SysActivity$AccountFragment$4$3$1 handling the reply.
 */
package com.elnelio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.widget.Toast;

import com.elnelio.lib.Functions;
import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncHome;

/** 确定绑定邮箱监听器 */
class SysActivity$AccountFragment$4$3 implements View.OnClickListener {
	final SysActivity$AccountFragment$4 emailListener;

	SysActivity$AccountFragment$4$3(SysActivity$AccountFragment$4 listener) {
		this.emailListener = listener;
	}

	@SuppressLint("DefaultLocale")
	@Override
	public void onClick(View v) {
		SysActivity.AccountFragment fragment = emailListener.fragment;
		fragment.email = fragment.emailEditText.getText().toString().trim();
		fragment.emailCaptcha = fragment.captchaEditText.getText().toString().trim();
		// Both fields must be empty to close. If only one is filled, control falls through to the
		// email check below.
		if (Functions.isStringEmpty(fragment.email) && Functions.isStringEmpty(fragment.emailCaptcha)) {
			fragment.emailDialog.dismiss();
		} else if (!Functions.isEmail(fragment.email)) {
			Toast.makeText(fragment.getActivity(), "请填写合法的邮箱", Toast.LENGTH_LONG).show();
			Vibrator vibrator = (Vibrator) fragment.getActivity().getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(100);
			fragment.emailEditText.requestFocus();
			fragment.emailEditText.setSelection(fragment.email.length());
		} else if (fragment.email.toLowerCase().equals(Setting.userAccount.userid.toLowerCase())) {
			Toast.makeText(fragment.getActivity(), "你输入的邮箱是你的绑定邮箱", Toast.LENGTH_LONG).show();
			Vibrator vibrator = (Vibrator) fragment.getActivity().getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(100);
			fragment.emailEditText.requestFocus();
			fragment.emailEditText.setSelection(fragment.email.length());
		} else if (fragment.emailCaptcha.length() < 4 || fragment.emailCaptcha.length() > 10) {
			Toast.makeText(fragment.getActivity(), "请填写合法的验证码", Toast.LENGTH_LONG).show();
			Vibrator vibrator = (Vibrator) fragment.getActivity().getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(100);
			fragment.captchaEditText.requestFocus();
			fragment.captchaEditText.setSelection(fragment.captchaEditText.getText().toString().length());
		} else {
			fragment.emailProgressBar.setVisibility(View.VISIBLE);
			fragment.sendEmailCaptchaButton.setEnabled(false);
			// The send-code button is disabled too, so no new code can be requested while the
			// change is pending.
			fragment.emailOKButton.setEnabled(false);
			// 修改邮箱
			SyncHome syncHome = new SyncHome(Setting.homeURL, Setting.encoding, fragment.getActivity());
			syncHome.updateEmail(fragment.email, fragment.emailCaptcha);
			// 设置修改邮箱回调事件
			syncHome.setOnUpdateEmailCallBack(new SysActivity$AccountFragment$4$3$1(this));
		}
	}
}
