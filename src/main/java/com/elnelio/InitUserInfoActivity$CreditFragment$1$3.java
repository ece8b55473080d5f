/*
 * Acts as the ID dialog's OK button. It validates the name first, then the ID number, and stops at
 * the first failure with a toast and focus on that field. On success it closes the dialog and
 * sends the ID number through a new SyncHome. It also registers a callback that forwards the
 * result code to the fragment's handler.
 */
package com.elnelio;

import android.view.View;
import android.widget.Toast;

import com.elnelio.data.IdVerify;
import com.elnelio.lib.Functions;
import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncHome;

class InitUserInfoActivity$CreditFragment$1$3   implements View.OnClickListener
{
	final InitUserInfoActivity$CreditFragment$1 clickHandler;
	private final IdVerify idVerify;
	
	InitUserInfoActivity$CreditFragment$1$3(final InitUserInfoActivity$CreditFragment$1 clickHandler, final IdVerify idVerify)
	{		
		this.clickHandler = clickHandler;
		this.idVerify = idVerify;
	}

	@Override
	public void onClick(View v) 
	{
		// The value is stored on the fragment before it is checked, so the next dialog is
		// prefilled with what was typed even if it is rejected.
		this.clickHandler.fragment.realName = this.clickHandler.realNameEditText.getText().toString().trim();	
		//check if content is OK
		if (Functions.isStringEmpty(this.clickHandler.fragment.realName)) 
		{
			Toast.makeText(this.clickHandler.fragment.getActivity(), "请填写姓名", Toast.LENGTH_LONG).show();
			this.clickHandler.realNameEditText.requestFocus();			
		}
		else 
		{
			this.clickHandler.fragment.idNo = this.clickHandler.idNoEditText.getText().toString().trim();
			
			//check if content is OK
			if (Functions.isStringEmpty(this.clickHandler.fragment.idNo) || (this.clickHandler.fragment.idNo.length()<5)) 
			{
				Toast.makeText(this.clickHandler.fragment.getActivity(), "请填写有效的证件号", Toast.LENGTH_LONG).show();
				this.clickHandler.idNoEditText.requestFocus();			
			}
			else 
			{
				this.clickHandler.dialog.dismiss();
				
				// A record that exists (primid above zero) but has verify 0 only adds a notice;
				// the request is still sent.
				if (  this.idVerify.primid > 0  &&  (this.idVerify.verify == 0)  ) 
				{
					
					Toast.makeText(this.clickHandler.fragment.getActivity(), "你正在重新提交手持证件照"   , Toast.LENGTH_LONG).show();
				}
				
				SyncHome syncHome = new SyncHome(Setting.homeURL,Setting.encoding, this.clickHandler.fragment.getActivity());
				syncHome.verifyIdNo(this.clickHandler.fragment.idNo);
				
				syncHome.setOnVerifyIdNoCallBackCallBack(new InitUserInfoActivity$CreditFragment$1$3$1(this));				
			}
		}	
	}
}
