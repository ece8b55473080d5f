/*
 * Timer task that, whenever it fires, posts message 1 to the fragment's timeHandler, moving the
 * work off the timer thread onto that Handler's looper.
 */
package com.elnelio;

import java.util.TimerTask;

class SysActivity$AccountFragment$SendHSMSCaptchaHandler$1 extends TimerTask
{
	final SysActivity.AccountFragment.SendHSMSCaptchaHandler handler;
	
	SysActivity$AccountFragment$SendHSMSCaptchaHandler$1(
			SysActivity.AccountFragment.SendHSMSCaptchaHandler handler)
	{
		this.handler = handler;
	}
	
	public void run()
	{
		this.handler.theAccountFragment.timeHandler.obtainMessage(1).sendToTarget();
	}
}
