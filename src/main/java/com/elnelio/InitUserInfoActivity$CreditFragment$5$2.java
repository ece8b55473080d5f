/*
 * Closes the share dialog, then calls share2weixin(1) on the share listener that owns it.
 */
package com.elnelio;

import android.view.View;

class InitUserInfoActivity$CreditFragment$5$2   implements View.OnClickListener
{
	final CreditShareClickListener clickHandler;	

	InitUserInfoActivity$CreditFragment$5$2(final CreditShareClickListener clickHandler)
	{		
		this.clickHandler = clickHandler;		
	}
	
	@Override
	public void onClick(View v) 
	{
		this.clickHandler.dialog.dismiss();			
		this.clickHandler.share2weixin(1);
	}
}
