/*
 * Timer task that, whenever it fires, posts message 1 to the fragment's emailTimerHandler, moving
 * the work off the timer thread onto that Handler's looper.
 */
package com.elnelio;

import java.util.TimerTask;

class SysActivity$AccountFragment$SendEmailCaptchaHandler$1 extends TimerTask
{
	final SysActivity.AccountFragment.SendEmailCaptchaHandler handler;
	
	SysActivity$AccountFragment$SendEmailCaptchaHandler$1(
			SysActivity.AccountFragment.SendEmailCaptchaHandler handler)
	{
		this.handler = handler;
	}
	
	public void run()
	{
		this.handler.theAccountFragment.emailTimerHandler.obtainMessage(1).sendToTarget();
	}
}
