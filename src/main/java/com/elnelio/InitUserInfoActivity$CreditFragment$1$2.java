/*
 * Caps the ID number at 30 characters and refreshes the remaining-count label after each edit. It
 * reads the field directly rather than the Editable it is passed.
 */
package com.elnelio;

import android.text.Editable;
import android.text.TextWatcher;

class InitUserInfoActivity$CreditFragment$1$2 implements TextWatcher
{
	final InitUserInfoActivity$CreditFragment$1 clickHandler;
	private int length = 0;
	
	InitUserInfoActivity$CreditFragment$1$2(final InitUserInfoActivity$CreditFragment$1 clickHandler )
	{
		this.clickHandler = clickHandler;
	}
	
	@Override
	public void afterTextChanged(Editable s)
	{					
		this.length = this.clickHandler.idNoEditText.getText().toString().length();
		
		// Empty text blanks the counter instead of showing 30.
		if (this.length<=0) 
		{
			this.clickHandler.leftNumsTextView.setText("");
		} 
		else
		{			
			//字数超过30，截取前30位字符
			if (this.length>30) 
			{
				// Pasting 32 characters keeps the first 30. The setText runs afterTextChanged
				// again with length 30, which also shows 0 through the else branch.
				this.clickHandler.idNoEditText.setText(this.clickHandler.idNoEditText.getText().toString().substring(0, 30));
				this.clickHandler.leftNumsTextView.setText("0");
			} 
			else //字数不超过30
			{
				this.clickHandler.leftNumsTextView.setText(String.valueOf(30-this.length));
			}
		}							
	}//afterTextChanged
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) 
	{
	}			
}
