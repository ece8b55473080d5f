/*
 * Closes the share menu and shares to WeChat with flag 0, which share2weixin sends to the chat
 * session scene.
 */
package com.elnelio;

import android.view.View;

class StartUpActivity$StartUpFragment$3$5 implements View.OnClickListener {
	final StartUpActivity$StartUpFragment$3 shareListener;
	StartUpActivity$StartUpFragment$3$5(
			StartUpActivity$StartUpFragment$3 o) {
		shareListener = o;
	}
	@Override
	public void onClick(View v) 
	{
		shareListener.dialog.dismiss();
		shareListener.share2weixin(0);
	}  		  		
}
