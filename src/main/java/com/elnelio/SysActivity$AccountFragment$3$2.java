/*
 * Validates the number typed in the phone-binding dialog and, if it passes, asks the index server
 * to text a verification code to it. The trimmed number is saved into the fragment before
 * checking, so it is kept even when rejected. An invalid number, or the number already bound, gets
 * a toast, a vibration and the cursor at the end of the field. Otherwise the dialog shows its
 * progress bar, labels the send button as sending and disables it.
 */
package com.elnelio;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.widget.Toast;

import com.elnelio.lib.Functions;
import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncIndex;

/** 发送手机验证码监听器 */
class SysActivity$AccountFragment$3$2 implements View.OnClickListener {
	final SysActivity$AccountFragment$3 mobileListener;

	SysActivity$AccountFragment$3$2(SysActivity$AccountFragment$3 listener) {
		this.mobileListener = listener;
	}

	@Override
	public void onClick(View v) {
		SysActivity.AccountFragment fragment = mobileListener.fragment;
		// 检测手机号码
		fragment.mobile = fragment.mobileEditText.getText().toString().trim();
		if (!Functions.isMobileNumber(fragment.mobile)) {
			Toast.makeText(fragment.getActivity(), "请填写合法的手机号码", Toast.LENGTH_LONG).show();
			Vibrator vibrator = (Vibrator) fragment.getActivity().getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(100);
			fragment.mobileEditText.requestFocus();
			fragment.mobileEditText.setSelection(fragment.mobile.length());
		} else if (fragment.mobile.equals(Setting.userAccount.mobile)) {
			Toast.makeText(fragment.getActivity(), "你输入的手机号码是你的绑定手机", Toast.LENGTH_LONG).show();
			Vibrator vibrator = (Vibrator) fragment.getActivity().getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(100);
			fragment.mobileEditText.requestFocus();
			fragment.mobileEditText.setSelection(fragment.mobile.length());
		} else {
			fragment.mobileProgressBar.setVisibility(View.VISIBLE);
			// Nothing in this listener re-enables the button, so repeated taps cannot start
			// parallel requests from here.
			fragment.sendHSMSCaptchaButton.setEnabled(false);
			fragment.sendHSMSCaptchaButton.setText("发送中");
			// 向服务器发送手机验证码
			SyncIndex syncIndex = new SyncIndex(Setting.indexURL, Setting.encoding, fragment.getActivity());
			syncIndex.sendHSMSCaptcha(fragment.mobile);
			// 设置发送手机验证码回调事件
			syncIndex.setSendSMSCaptchaCallBack(new SysActivity$AccountFragment$3$2$1(this));
		}
	}
}
