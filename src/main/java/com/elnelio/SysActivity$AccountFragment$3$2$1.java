/*
 * Forwards the SMS-code send result to the fragment's sendHSMSCaptchaHandler as the message's what
 * value, so the result is handled on that handler's thread; resulttext is dropped.
 */
package com.elnelio;

import com.elnelio.sync.SyncIndex;

/** 发送手机验证码回调事件 */
class SysActivity$AccountFragment$3$2$1 implements SyncIndex.SendSMSCaptchaCallBack {
	final SysActivity$AccountFragment$3$2 sendListener;

	SysActivity$AccountFragment$3$2$1(SysActivity$AccountFragment$3$2 listener) {
		this.sendListener = listener;
	}

	@Override
	public void OnSendHSMSCaptchaCallBack(int result, String resulttext) {
		sendListener.mobileListener.fragment.sendHSMSCaptchaHandler.obtainMessage(result).sendToTarget();
	}
}
