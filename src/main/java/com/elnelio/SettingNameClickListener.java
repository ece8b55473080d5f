/*
 * Edits the user's display name in a dialog with a 30-character limit. The field starts with the
 * stored name; a focus listener and a text watcher both show how many characters remain, and the
 * watcher cuts longer text back to 30. The ok button rejects a name that is empty after trimming
 * and otherwise closes the dialog, saving only when the name changed.
 */
package com.elnelio;

import android.app.Dialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elnelio.lib.Functions;
import com.elnelio.setting.Setting;

class SettingNameClickListener implements View.OnClickListener
{
	final SettingActivity.BasicFragment fragment;
	
	Dialog dialog;
	
	EditText contentEditText;
	
	private Button okButton;
	
	TextView leftNumsTextView;
	
	SettingNameClickListener(SettingActivity.BasicFragment fragment)
	{
		this.fragment = fragment;
				
		this.dialog = null;
		this.contentEditText = null;
		this.okButton = null;
		this.leftNumsTextView = null;
	}
	
	@Override
	public void onClick(View v)
	{
		this.dialog = new Dialog(this.fragment.getActivity());
		this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = LayoutInflater.from(this.fragment.getActivity()).inflate(R.layout.layer_setting_name, null);
		this.dialog.setContentView(view);
		this.dialog.show();
		
		this.contentEditText = (EditText)view.findViewById(R.id.settingname_layer_content);
		this.okButton = (Button)view.findViewById(R.id.settingname_layer_okbtn);
		this.leftNumsTextView = (TextView)view.findViewById(R.id.settingname_layer_leftnums);
		
		// The prefilled name counts against the limit as soon as the field gains focus.
		this.contentEditText.setText(Setting.userInfo.username);
		
		this.contentEditText.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			private int length = 0;
			
			@Override
			public void onFocusChange(View arg0, boolean arg1)
			{
				this.length = contentEditText.getText().toString().length();
				
				// Shows the remaining count only while focused and under 30 characters; reaching
				// exactly 30 or losing focus blanks the label.
				if (arg1 && (30 - this.length) > 0)
				{
					leftNumsTextView.setText(String.valueOf(30 - this.length));
				}
				else {
					leftNumsTextView.setText("");
				}
			}
		});
		
		this.contentEditText.addTextChangedListener(new TextWatcher() {
			private int length = 0;
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				
			}
			
			@Override			
			public void beforeTextChanged(CharSequence s, int start, int before, int count)
			{
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0)
			{
				this.length = contentEditText.getText().toString().length();
				
				if (this.length <= 0) {
					leftNumsTextView.setText("");
				}
				else 
				{
					if (this.length > 30)
					{
						// Replacing the text re-enters this watcher with exactly 30 characters,
						// which sets the label to 0 before this branch sets it again; a
						// 35-character paste keeps the first 30.
						contentEditText.setText(contentEditText.getText().toString().substring(0, 30));
						
						leftNumsTextView.setText("0");
					}
					else {
						leftNumsTextView.setText(String.valueOf(30 - this.length));
					}
				}
			}
		});
		
		this.okButton.setOnClickListener(new View.OnClickListener()
		{
			private String content = "";
			
			@Override
			public void onClick(View v)
			{
				// The trimmed text is what gets both checked and saved, so surrounding spaces
				// never reach the stored name.
				this.content = contentEditText.getText().toString().trim();
				
				if (Functions.isStringEmpty(this.content))
				{
					Toast.makeText(fragment.getActivity(), "请填写姓名", Toast.LENGTH_LONG).show();
					
					contentEditText.requestFocus();
				}
				else 
				{
					// An empty name leaves the dialog open for another try; a valid one closes it
					// before the unchanged check.
					dialog.dismiss();

					if (!Setting.userInfo.username.equals(this.content))
					{
						Setting.userInfo.username = this.content;
						
						SettingActivity.BasicFragment.updateUserInfo(fragment.getActivity());
					}
				}
			}
		});		
	}

}
