/*
 * Opens a new untitled dialog for binding a phone. It inflates the layout and stores the dialog
 * and its widgets in fragment fields, where the nested listeners read them. The number and code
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

/** 绑定手机监听器 */
class SysActivity$AccountFragment$3 implements View.OnClickListener {
	final SysActivity.AccountFragment fragment;

	SysActivity$AccountFragment$3(SysActivity.AccountFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		// Every tap builds a new dialog and overwrites fragment.mobilDialog, so the widget fields
		// always refer to the latest dialog.
		fragment.mobilDialog = new Dialog(fragment.getActivity());
		// requestWindowFeature must precede setContentView, or Android throws when the feature is
		// requested.
		fragment.mobilDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 绑定手机选择弹出窗口
		View mobilLayer = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.layer_sysaccount_mobile, null);
		fragment.mobilDialog.setContentView(mobilLayer);
		fragment.mobilDialog.show();

		// 控件
		fragment.mobileProgressBar = (ProgressBar) mobilLayer.findViewById(R.id.sysaccountmobile_layer_progress);
		fragment.mobilDialog.setOnDismissListener(new SysActivity$AccountFragment$3$1(this));
		fragment.mobileEditText = (EditText) mobilLayer.findViewById(R.id.sysaccountmobile_layer_mobile);
		fragment.mobileCaptchaEditText = (EditText) mobilLayer.findViewById(R.id.sysaccountmobile_layer_captcha);
		fragment.sendHSMSCaptchaButton = (Button) mobilLayer.findViewById(R.id.sysaccountmobile_layer_captchasendbtn);
		fragment.mobileOKButton = (Button) mobilLayer.findViewById(R.id.sysaccountmobile_layer_okbtn);

		// 初始化控件
		fragment.mobileEditText.setText(fragment.mobile);
		// On the first open these fields hold whatever the fragment initialised mobile and captcha
		// to.
		fragment.mobileCaptchaEditText.setText(fragment.captcha);
		// 发送验证码按钮事件
		fragment.sendHSMSCaptchaButton.setOnClickListener(new SysActivity$AccountFragment$3$2(this));
		// 确定修改按钮事件
		fragment.mobileOKButton.setOnClickListener(new SysActivity$AccountFragment$3$3(this));
	}
}
