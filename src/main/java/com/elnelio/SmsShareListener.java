/*
 * Closes the share menu and opens a messaging app with a prepared text that ends in the user's
 * primid.
 */
package com.elnelio;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;

import com.elnelio.setting.Setting;

class SmsShareListener implements OnClickListener
{
	final CreditShareClickListener owner;
	
	SmsShareListener(CreditShareClickListener owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v)
	{
		this.owner.dialog.dismiss();
		// The smsto: address names no recipient, so the user picks one inside the messaging app.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
    	// Setting.userAccount.primid is appended to the body as text.
    	intent.putExtra("sms_body", "\u7695\u4fe1:" + "天下没有难找的对象，下载地址http://www.download.example ，安装完后加我\u7695\u4fe1号：" + Setting.userAccount.primid);
    	try
    	{
    		owner.fragment.startActivity(intent);
    	}
    	catch (ActivityNotFoundException e)
    	{
    		// No messaging app on this device; nothing to share with.
    	}
	}
}
