/*
 * Confirm handler of the phone-binding dialog: it trims both fields into the fragment and checks
 * them in order, stopping at the first failure. If both fields are empty, the dialog just closes.
 * A bad number, the already bound number, or a code outside 4 to 10 characters each gets a toast,
 * a vibration and focus on the faulty field. Only when every check passes does it show progress,
 * disable both buttons and send the number and code to the home server, with
 * SysActivity$AccountFragment$3$3$1 handling the reply.
 */
package com.elnelio;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.widget.Toast;

import com.elnelio.lib.Functions;
import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncHome;

/** 确定绑定手机监听器 */
class SysActivity$AccountFragment$3$3 implements View.OnClickListener {
	final SysActivity$AccountFragment$3 mobileListener;

	SysActivity$AccountFragment$3$3(SysActivity$AccountFragment$3 listener) {
		this.mobileListener = listener;
	}

	@Override
	public void onClick(View v) {
		SysActivity.AccountFragment fragment = mobileListener.fragment;
		fragment.mobile = fragment.mobileEditText.getText().toString().trim();
		fragment.captcha = fragment.mobileCaptchaEditText.getText().toString().trim();
		// Both fields must be empty to close. If only one is filled, control falls through to the
		// number check below.
		if (Functions.isStringEmpty(fragment.mobile) && Functions.isStringEmpty(fragment.captcha)) {
			fragment.mobilDialog.dismiss();
		} else if (!Functions.isMobileNumber(fragment.mobile)) {
			Toast.makeText(fragment.getActivity(), "请填写合法的手机号码", Toast.LENGTH_LONG).show();
			Vibrator vibrator = (Vibrator) fragment.getActivity().getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(100);
			fragment.mobileEditText.requestFocus();
			fragment.mobileEditText.setSelection(fragment.mobile.length());
		} else if (fragment.mobile.equals(Setting.userAccount.mobile)) {
			Toast.makeText(fragment.getActivity(), "你已经绑定了该手机号码", Toast.LENGTH_LONG).show();
			Vibrator vibrator = (Vibrator) fragment.getActivity().getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(100);
			fragment.mobileEditText.requestFocus();
			fragment.mobileEditText.setSelection(fragment.mobile.length());
		} else if (fragment.captcha.length() < 4 || fragment.captcha.length() > 10) {
			Toast.makeText(fragment.getActivity(), "请填写合法的验证码", Toast.LENGTH_LONG).show();
			Vibrator vibrator = (Vibrator) fragment.getActivity().getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(100);
			fragment.mobileCaptchaEditText.requestFocus();
			fragment.mobileCaptchaEditText.setSelection(fragment.mobileCaptchaEditText.getText().toString().length());
		} else {
			fragment.mobileProgressBar.setVisibility(View.VISIBLE);
			fragment.sendHSMSCaptchaButton.setEnabled(false);
			// The send-code button is disabled as well, so no new code can be requested while the
			// change is pending.
			fragment.mobileOKButton.setEnabled(false);
			// 修改手机号码
			SyncHome syncHome = new SyncHome(Setting.homeURL, Setting.encoding, fragment.getActivity());
			syncHome.updateMobile(fragment.mobile, fragment.captcha);
			// 设置修改手机号码回调事件
			syncHome.setOnUpdateMobileCallBack(new SysActivity$AccountFragment$3$3$1(this));
		}
	}
}
