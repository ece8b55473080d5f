/*
 * While the description field has focus, shows how many of its 100 characters remain; for example,
 * 40 typed shows 60. When focus leaves, or at 100 or more characters, the counter is blanked.
 */
package com.elnelio;

import android.view.View;

class InitUserInfoActivity$BasicFragment$7$1 implements View.OnFocusChangeListener 
{
	final InitUserInfoActivity$BasicFragment$7 clickHandler;
	private int length =0;
	
	
	InitUserInfoActivity$BasicFragment$7$1(final InitUserInfoActivity$BasicFragment$7 clickHandler )
	{
		this.clickHandler = clickHandler;
	}
	
	@Override
	public void onFocusChange(View view, boolean hasFocused) 
	{
		this.length = this.clickHandler.contentEditText.getText().toString().length();			
		
		if ((hasFocused)&&(100-this.length>0)) 
		{
			this.clickHandler.leftNumsTextView.setText(String.valueOf(100-this.length));
		}
		else
		{
			this.clickHandler.leftNumsTextView.setText("");
		}

	}//onFocusChange
}
