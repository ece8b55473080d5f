/*
 * Closes the share menu, then opens the email share dialog through the owner's share2Email.
 */
package com.elnelio;

import android.view.View;
import android.view.View.OnClickListener;

class EmailShareListener implements OnClickListener
{
	final CreditShareClickListener owner;
	
	EmailShareListener(CreditShareClickListener owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v)
	{
		owner.dialog.dismiss();
		owner.share2Email();
	}
}
