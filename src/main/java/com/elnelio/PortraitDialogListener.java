/*
 * Edits the free-text portrait field (portait) of Setting.userInfo in a title-less dialog. The
 * dialog shows a counter of characters left out of 100. Each click builds and shows a new dialog,
 * fills the edit field with the stored text, and wires three handlers. A focus listener and a text
 * watcher both keep the counter current and cap the text at 100 characters. The OK handler closes
 * the dialog and saves the trimmed text through updateUserInfo only when it differs.
 */
package com.elnelio;

import android.app.Dialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elnelio.setting.Setting;

class PortraitDialogListener implements OnClickListener {
	final SettingActivity.InfoFragment infoFragment;
	Dialog dialog;
	EditText contentEditText;
	private Button okButton;
	TextView leftNumsTextView;
	
	PortraitDialogListener(
		final SettingActivity.InfoFragment fragment
	) {
		this.infoFragment = fragment;
		this.dialog = null;
		this.contentEditText = null;
		this.okButton = null;
		this.leftNumsTextView = null;
	}
	
	@Override
	public void onClick(View v) {
		this.dialog = new Dialog(
				this.infoFragment.getActivity()
		);
		this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		View dialogView = LayoutInflater.from(
				this.infoFragment.getActivity()
		).inflate(R.layout.layer_setting_portrait, null);
		this.dialog.setContentView(dialogView);
		this.dialog.show();
		
		this.contentEditText = (EditText)dialogView.findViewById(
				R.id.settingportrait_layer_content
		);
		this.okButton = (Button)dialogView.findViewById(
				R.id.settingportrait_layer_okbtn
		);
		this.leftNumsTextView = (TextView)dialogView.findViewById(
				R.id.settingportrait_layer_leftnums
		);
		
		
		//事件注册
		//1.初始化信息
		this.contentEditText.setText(Setting.userInfo.portait);
		//2.焦点变化
		this.contentEditText.setOnFocusChangeListener(
			new OnFocusChangeListener() {
				// Scratch value, recomputed from the field on every focus change.
				private int length = 0;
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					length = contentEditText.getText(
					).toString(
					).length();
					// While focused, the counter shows 100 minus the length, so 30 characters
					// shows 70. At 100 or more characters, or when focus is lost, the counter is
					// blanked.
					if (hasFocus && (100 - length) > 0) {
						leftNumsTextView.setText(String.valueOf(100 - length));
					} else {
						leftNumsTextView.setText("");
					}
				}
			}
		);
		
		//3.文本改变
		this.contentEditText.addTextChangedListener(
			new TextWatcher() {
				// Scratch value, recomputed from the field after every edit.
				private int length = 0;
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, 
						int count) {
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					length = contentEditText.getText(
					).toString(
					).length();
					// An empty field clears the counter instead of showing 100.
					if (length <= 0) {
						leftNumsTextView.setText("");
					} else if (length > 100) {
						// Text longer than 100 characters is cut to its first 100. This setText
						// fires afterTextChanged again, which sees a length of 100 and writes 100
						// - 100 = 0 before returning here.
						contentEditText.setText(
							contentEditText.getText().toString().substring(0, 100)
						);
						leftNumsTextView.setText("0");
					} else {
						// A length of 1 to 100 shows the remaining count. For example, 100
						// characters shows 0 and 42 shows 58.
						leftNumsTextView.setText(String.valueOf(100 - length));
					}
				}
			}
		);
		
		//4.ok事件
		this.okButton.setOnClickListener(
			new OnClickListener() {
				private String content = "";
				
				@Override
				public void onClick(View v) {
					// The text is trimmed before comparing, so adding only surrounding spaces does
					// not count as a change. The dialog closes either way.
					content = contentEditText.getText(
					).toString(
					).trim();
					
					//Dismiss
					dialog.dismiss();
					
					//detecting if necessary
					if (!Setting.userInfo.portait.equals(content)) {
						// The trimmed text replaces the stored one. The fragment's updateUserInfo
						// is then told about the change.
						Setting.userInfo.portait = content;
						SettingActivity.InfoFragment.updateUserInfo(
							infoFragment.getActivity()
						);
					}
				}
			}
		);
	}
}
