/*
 * Click handler that opens a title-less dialog for editing the free-text description in
 * Setting.userRequirement, capped at 100 characters. Focus and text listeners keep a
 * remaining-characters counter in step with the input. The OK button trims the input, closes the
 * dialog and calls updateUserRequirement only when the text differs from the stored description.
 * Each click builds a new dialog and rebinds the field references.
 */
package com.elnelio;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.text.Editable;
import android.text.TextWatcher;

import com.elnelio.setting.Setting;

//更新我要求的其它
class InitUserInfoActivity$RequirementFragment$9 implements View.OnClickListener {
	Dialog dialog = null;
	EditText contentEditText = null;
	private Button okButton = null;
	TextView leftNumsTextView = null;
  final InitUserInfoActivity.RequirementFragment fragment;
	
	InitUserInfoActivity$RequirementFragment$9(InitUserInfoActivity.RequirementFragment fragment) {
    super();
    this.fragment = fragment;
  }
	//显示layer
	@Override
	public void onClick(View v) {
		dialog = new Dialog(fragment.getActivity());
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.layer_setting_requirementdescription,null);
		dialog.setContentView(view);
		dialog.show();

		contentEditText = (EditText) view.findViewById(R.id.settingrequirementdescription_layer_content);
		okButton= (Button) view.findViewById(R.id.settingrequirementdescription_layer_okbtn);
		leftNumsTextView = (TextView) view.findViewById(R.id.settingrequirementdescription_layer_leftnums);

		//设置显示当前所拥有的对我的要求的其它信息
		contentEditText.setText(Setting.userRequirement.description);
		
		//获得焦点时显示剩余可输入字数
		contentEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			private int length = 0;
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				length = contentEditText.getText().toString().length();
				// The counter shows only while the box has focus and the text is below the cap;
				// for example, 30 characters shows 70, while exactly 100 shows blank rather than
				// 0.
				if(hasFocus && 100 - length > 0) {
					leftNumsTextView.setText(String.valueOf(100 - length));
				}else {
					leftNumsTextView.setText("");
				}
			}
		});
		
		//输入事件及内容有变更时，更新显示内容
		contentEditText.addTextChangedListener(new TextWatcher() {
			private int length = 0;
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				length = contentEditText.getText().toString().length();
				if(length <= 0) {
					leftNumsTextView.setText("");
				}else {
					if(length > 100) {
						// Truncating with setText re-enters afterTextChanged, which then sees
						// exactly 100 characters and also shows 0, so the re-entry stops after one
						// level.
						contentEditText.setText(contentEditText.getText().toString().substring(0, 100));
						leftNumsTextView.setText("0");
					}else {
						leftNumsTextView.setText(String.valueOf(100 - length));
					}
				}
			}
		});
		
		//更新对我的要求
		okButton.setOnClickListener(new View.OnClickListener() {
			private String content = "";
			@Override
			public void onClick(View v) {
				content = contentEditText.getText().toString().trim();
				dialog.dismiss();
				// The comparison uses the trimmed text, so adding whitespace around an unchanged
				// description triggers no update; description must be non-null for this call.
				if(!Setting.userRequirement.description.equals(content)) {
					Setting.userRequirement.description = content;
					InitUserInfoActivity.RequirementFragment.updateUserRequirement(fragment.getActivity());
				}
			}
		});
	}
	
}
