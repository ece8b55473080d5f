/*
 * Acts as the email-share dialog's OK button. It reads the trimmed address. A blank address just
 * closes the dialog. An invalid one keeps the dialog open and shows a toast. A valid one closes
 * the dialog, shows the activity's progress bar and sends the share request through a new
 * SyncHome. The callback is given that same SyncHome for its follow-up calls.
 */
package com.elnelio;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.elnelio.lib.Functions;
import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncHome;

class InitUserInfoActivity$CreditFragment$5$1  implements View.OnClickListener
{
	final CreditShareClickListener clickHandler;
	private final EditText emailEditText;
	private final Dialog dialog;
	
	/**
	 * Package-visible so the result callback can reuse the exact address that was sent.
	 */
	String email = "";
	
	InitUserInfoActivity$CreditFragment$5$1(final CreditShareClickListener clickHandler, final EditText emailEditText, Dialog dialog)
	{		
		this.clickHandler = clickHandler;
		this.emailEditText = emailEditText;
		this.dialog = dialog;
		
		this.email = "";
	}

	@Override
	public void onClick(View v) 
	{
		this.email = this.emailEditText.getText().toString().trim();			
		
		if (Functions.isStringEmpty(this.email)) 
		{
			this.dialog.dismiss();
		}
		else if (!Functions.isEmail(this.email)) 
		{
			Toast.makeText(this.clickHandler.fragment.getActivity(), "分享到邮箱失败，请填写合法邮箱地址", Toast.LENGTH_SHORT).show();
		}
		else
		{

			this.dialog.dismiss();
			
			InitUserInfoActivity.progressBar.setVisibility(View.VISIBLE);
			
			SyncHome syncHome = new SyncHome(Setting.homeURL,Setting.encoding, this.clickHandler.fragment.getActivity());
			syncHome.shareToEmail(this.email);
			
			syncHome.setOnShareToEmailCallBack(new InitUserInfoActivity$CreditFragment$5$1$1(this, syncHome));
		}
	}//onClick
}
