/*
 * Receives the ID-verification result from SyncHome. It posts only the result code, as the
 * message's what value, to the fragment's static handler; the result text is dropped.
 */
package com.elnelio;

import com.elnelio.sync.SyncHome;

class InitUserInfoActivity$CreditFragment$1$3$1 implements SyncHome.VerifyIdNoCallBack
{
	 final InitUserInfoActivity$CreditFragment$1$3 listener;
	 
	InitUserInfoActivity$CreditFragment$1$3$1(final InitUserInfoActivity$CreditFragment$1$3 listener)
	{		
		this.listener = listener;
	}
	
	@Override
	public void setOnVerifyIdNoCallBackCallBack(int result, String resulttext)
	{
		InitUserInfoActivity.CreditFragment.verifyIdNoHandler.obtainMessage(result).sendToTarget();
	}
}
