/*
 * Handles the email-share result. On result 1 it also calls shareTo with 7, "INITUSERINFO" and the
 * address that was sent. If the fragment holds an existing verification record (primid above
 * zero), it also calls topVerifyIdNo for that record.
 */
package com.elnelio;

import com.elnelio.sync.SyncHome;

class InitUserInfoActivity$CreditFragment$5$1$1 implements SyncHome.ShareToEmailCallBack
{
	final InitUserInfoActivity$CreditFragment$5$1 listener;	
	private final SyncHome syncHome;
	 
	private InitUserInfoActivity.CreditFragment.ShareToEmailHandler shareToEmailHandler;
	
	InitUserInfoActivity$CreditFragment$5$1$1(final InitUserInfoActivity$CreditFragment$5$1 listener, final SyncHome syncHome)
	{		
		this.listener = listener;		
		this.syncHome = syncHome;
		// The handler is bound to the fragment that opened the share dialog, reached through the
		// listener chain.
		this.shareToEmailHandler = new InitUserInfoActivity.CreditFragment.ShareToEmailHandler(this.listener.clickHandler.fragment);
	}
	
	@Override
	public void OnShareToEmailCallBack(int result) 
	{
		if(result==1) 
		{
			this.syncHome.shareTo(7, "INITUSERINFO",this.listener.email);
			
			if (this.listener.clickHandler.fragment.idVerify.primid > 0) 
			{
				this.syncHome.topVerifyIdNo(this.listener.clickHandler.fragment.idVerify.primid);
			}
		}
		// The result is posted for every code, including failures, so the handler sees each
		// outcome.
		this.shareToEmailHandler.obtainMessage(result).sendToTarget();
	}		
}
