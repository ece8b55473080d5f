/*
 * Forwards the email-code send result to the fragment's sendEmailCaptchaHandler as the message's
 * what value, so the result is handled on that handler's thread; resulttext is dropped.
 */
package com.elnelio;

import com.elnelio.sync.SyncIndex;

/** 发送邮箱验证码回调事件 */
class SysActivity$AccountFragment$4$2$1 implements SyncIndex.SendEmailCaptchaCallBack {
	final SysActivity$AccountFragment$4$2 sendListener;

	SysActivity$AccountFragment$4$2$1(SysActivity$AccountFragment$4$2 listener) {
		this.sendListener = listener;
	}

	@Override
	public void OnSendEmailCaptchaCallBack(int result, String resulttext) {
		sendListener.emailListener.fragment.sendEmailCaptchaHandler.obtainMessage(result).sendToTarget();
	}
}
