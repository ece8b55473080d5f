/*
 * Opens a new untitled dialog for binding an email. It inflates the layout and stores the dialog
 * and its widgets in fragment fields, where the nested listeners read them. The email and code
 * fields are refilled from values the dismiss listener saved, and the send-code and confirm
 * buttons get their own listeners.
 */
package com.elnelio;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

/** 绑定邮箱监听器 */
class SysActivity$AccountFragment$4 implements View.OnClickListener {
	final SysActivity.AccountFragment fragment;

	SysActivity$AccountFragment$4(SysActivity.AccountFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		// Every tap builds a new dialog and overwrites fragment.emailDialog, so the widget fields
		// always refer to the latest dialog.
		fragment.emailDialog = new Dialog(fragment.getActivity());
		// requestWindowFeature must precede setContentView, or Android throws when the feature is
		// requested.
		fragment.emailDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 绑定邮箱选择弹出窗口
		View emailLayer = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.layer_sysaccount_email, null);
		fragment.emailDialog.setContentView(emailLayer);
		fragment.emailDialog.show();

		fragment.emailProgressBar = (ProgressBar) emailLayer.findViewById(R.id.sysaccountemail_layer_progress);
		// The dismiss listener is attached after show, but before any dismissal can happen from
		// user input.
		fragment.emailDialog.setOnDismissListener(new SysActivity$AccountFragment$4$1(this));
		fragment.emailEditText = (EditText) emailLayer.findViewById(R.id.sysaccountemail_layer_email);
		fragment.captchaEditText = (EditText) emailLayer.findViewById(R.id.sysaccountemail_layer_captcha);
		fragment.sendEmailCaptchaButton = (Button) emailLayer.findViewById(R.id.sysaccountemail_layer_captchasendbtn);
		fragment.emailOKButton = (Button) emailLayer.findViewById(R.id.sysaccountemail_layer_okbtn);

		// 初始化控件
		fragment.emailEditText.setText(fragment.email);
		fragment.captchaEditText.setText(fragment.emailCaptcha);
		// 发送验证码按钮事件
		fragment.sendEmailCaptchaButton.setOnClickListener(new SysActivity$AccountFragment$4$2(this));
		// 确定修改按钮事件
		fragment.emailOKButton.setOnClickListener(new SysActivity$AccountFragment$4$3(this));
	}
}
