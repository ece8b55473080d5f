/*
 * Opens a messaging app with a prefilled invitation that ends in the current user's primid. The
 * smsto: address is empty, so the user picks the recipient. The menu is closed before the launch,
 * so it stays closed even when the launch fails.
 */
package com.elnelio;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.elnelio.setting.Setting;

class StartUpActivity$StartUpFragment$3$7 implements View.OnClickListener {
	final StartUpActivity$StartUpFragment$3 shareListener;
	StartUpActivity$StartUpFragment$3$7(
			StartUpActivity$StartUpFragment$3 o) {
		shareListener = o;
	}

	@Override
	public void onClick(View v) {
		shareListener.dialog.dismiss();
    	Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));  
    	intent.putExtra("sms_body", "皕信:天下没有难找的对象，下载地址http://www.shareapp.example ，安装完后加我皕信号："
    			+ Setting.userAccount.primid);  
    	try {
    		shareListener.fragment.startActivity(intent);
    	} catch (ActivityNotFoundException e) {
    		// No messaging app on this device; nothing to share with.
    	}
	}  		  		
}
