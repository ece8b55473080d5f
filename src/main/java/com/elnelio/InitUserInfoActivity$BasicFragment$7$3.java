/*
 * Acts as the description dialog's OK button. It trims the text, closes the dialog, and saves to
 * the shared user info and calls the fragment update only when the text differs from the stored
 * description.
 */
package com.elnelio;

import android.view.View;

import com.elnelio.setting.Setting;

class InitUserInfoActivity$BasicFragment$7$3 implements View.OnClickListener 
{
	final InitUserInfoActivity$BasicFragment$7 clickHandler;
	private String content = "";
	
	InitUserInfoActivity$BasicFragment$7$3(final InitUserInfoActivity$BasicFragment$7 clickHandler )
	{		
		this.clickHandler = clickHandler;
	}
	
	@Override
	public void onClick(View v) 
	{
		this.content = this.clickHandler.contentEditText.getText().toString().trim();
		this.clickHandler.dialog.dismiss();
		//set user info to new value
		if(!Setting.userInfo.description.equals(this.content)) 
		{
			Setting.userInfo.description = this.content;
			InitUserInfoActivity.BasicFragment.updateUserInfo(this.clickHandler.fragment.getActivity());
		}
	}//onClick
}
