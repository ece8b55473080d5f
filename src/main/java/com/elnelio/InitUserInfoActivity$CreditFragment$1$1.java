/*
 * While the ID number field has focus, shows how many of its 30 characters remain; for example, 18
 * typed shows 12. When focus leaves, or at 30 or more characters, the counter is blanked.
 */
package com.elnelio;

import android.view.View;

class InitUserInfoActivity$CreditFragment$1$1 implements View.OnFocusChangeListener 
{
	final InitUserInfoActivity$CreditFragment$1 clickHandler;
	private int length =0;
	
	
	InitUserInfoActivity$CreditFragment$1$1(final InitUserInfoActivity$CreditFragment$1 clickHandler )
	{
		this.clickHandler = clickHandler;
	}
	
	@Override
	public void onFocusChange(View view, boolean hasFocused) 
	{	
		this.length = this.clickHandler.idNoEditText.getText().toString().length();		
		if ((hasFocused)&&(30-this.length>0)) 
		{
			this.clickHandler.leftNumsTextView.setText(String.valueOf(30-this.length));
		}
		else
		{
			this.clickHandler.leftNumsTextView.setText("");
		}		
	}//onFocusChange
}
