/*
 * Closes the share menu and sends a WeChat share through the owner's share2weixin.
 */
package com.elnelio;

import android.view.View;
import android.view.View.OnClickListener;

class WeixinShareListener implements OnClickListener
{
	final CreditShareClickListener owner;
	
	WeixinShareListener(CreditShareClickListener owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v)
	{
		this.owner.dialog.dismiss();
		
		// Scene 0 makes share2weixin post to a chat session and record share type 4.
		this.owner.share2weixin(0);
	}
}
