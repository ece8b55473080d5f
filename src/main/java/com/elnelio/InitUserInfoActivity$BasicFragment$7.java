/*
 * Opens a dialog for editing the user's description when its view is clicked. It inflates the
 * layout, looks up the text field, OK button and counter, and fills the field from the stored
 * description. It then attaches the focus counter, the 100-character text watcher and the OK
 * handler. All three read this object's package-visible dialog, field and counter, so those must
 * be assigned before the listeners are added. Each click builds a fresh dialog.
 */
package com.elnelio;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elnelio.setting.Setting;

class InitUserInfoActivity$BasicFragment$7  implements View.OnClickListener
{
	final InitUserInfoActivity.BasicFragment fragment;
	
	Dialog dialog = null;
	
	EditText contentEditText = null;	
	private Button okButton = null;
	TextView leftNumsTextView = null;

	InitUserInfoActivity$BasicFragment$7(final InitUserInfoActivity.BasicFragment fragment)
	{		
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) 
	{
		this.dialog = new Dialog(this.fragment.getActivity());
		this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);


		
		// 获取布局文件的视图 
		View dialogView = LayoutInflater.from(this.fragment.getActivity()).inflate(R.layout.layer_setting_description, null);
		this.dialog.setContentView(dialogView);
		
		this.dialog.show();
		

		
		this.contentEditText = (EditText) dialogView.findViewById(R.id.settingdescription_layer_content);
				
		this.okButton = (Button) dialogView.findViewById(R.id.settingdescription_layer_okbtn);
			
		this.leftNumsTextView = (TextView) dialogView.findViewById(R.id.settingdescription_layer_leftnums);
		
		// The text is set before the watcher is added, so the prefilled description is neither
		// counted nor cut until the user next edits it.
		this.contentEditText.setText(Setting.userInfo.description);
		
		this.contentEditText.setOnFocusChangeListener(new InitUserInfoActivity$BasicFragment$7$1(this));
		this.contentEditText.addTextChangedListener(new InitUserInfoActivity$BasicFragment$7$2(this));				

		this.okButton.setOnClickListener(new InitUserInfoActivity$BasicFragment$7$3(this));
	}//onClick

	
}
