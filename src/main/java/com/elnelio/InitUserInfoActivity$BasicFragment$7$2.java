/*
 * Caps the description at 100 characters and refreshes the remaining-count label after each edit.
 * It reads the dialog's field directly rather than the Editable it is passed.
 */
package com.elnelio;

import android.text.Editable;
import android.text.TextWatcher;

class InitUserInfoActivity$BasicFragment$7$2 implements TextWatcher
{
	final InitUserInfoActivity$BasicFragment$7 clickHandler;
	private int length = 0;
	
	InitUserInfoActivity$BasicFragment$7$2(final InitUserInfoActivity$BasicFragment$7 clickHandler )
	{
		this.clickHandler = clickHandler;
	}
	
	@Override
	public void afterTextChanged(Editable s)
	{				
		this.length = this.clickHandler.contentEditText.getText().toString().length();
		
		// Empty text blanks the counter instead of showing 100.
		if (this.length<=0) 
		{
			this.clickHandler.leftNumsTextView.setText("");
		} 
		else
		{			
			//字数超过100，截取前100位字符
			if (this.length>100) 
			{
				// Cutting to the first 100 characters (105 typed become 100) runs afterTextChanged
				// again with length 100. That second pass takes the else branch and also shows 0.
				this.clickHandler.contentEditText.setText(this.clickHandler.contentEditText.getText().toString().substring(0, 100));
				this.clickHandler.leftNumsTextView.setText("0");
			} 
			else //字数不超过100
			{
				this.clickHandler.leftNumsTextView.setText(String.valueOf(100-this.length));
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
