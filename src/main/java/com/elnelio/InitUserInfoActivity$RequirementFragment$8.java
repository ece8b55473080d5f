/*
 * Click handler that opens a title-less dialog for editing the income requirement stored in
 * Setting.userRequirement.incoming. It prefills the current value when it is positive, then passes
 * itself to the OK button's listener so that listener can reach the dialog and field kept here.
 */
package com.elnelio;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.elnelio.setting.Setting;

//更新对收入的要求
class InitUserInfoActivity$RequirementFragment$8 implements View.OnClickListener {
	Dialog dialog = null;
	EditText incomingEditText = null;
	private Button okButton = null;
  final InitUserInfoActivity.RequirementFragment fragment;
	
	InitUserInfoActivity$RequirementFragment$8(InitUserInfoActivity.RequirementFragment fragment) {
    super();
    this.fragment = fragment;
  }
	
	//显示更新收入的layer 
	@Override
	public void onClick(View v) {
		
		//给弹出层绑定事件
		dialog = new Dialog(fragment.getActivity());
    // This must come before setContentView, because Android rejects window feature requests once
    // content has been added.
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.layer_setting_requirementincoming,null);
		dialog.setContentView(view);
		dialog.show();
		
		incomingEditText = (EditText) view.findViewById(R.id.settingrequirementincoming_layer_value);
		okButton= (Button) view.findViewById(R.id.settingrequirementincoming_layer_okbtn);
		
		//设置当前的对我的要求信息
		if(Setting.userRequirement.incoming > 0) {
			incomingEditText.setText(String.valueOf(Setting.userRequirement.incoming));
		}
		
		//更新对我的要求
		okButton.setOnClickListener(new InitUserInfoActivity$RequirementFragment$8$1(this));
	}
	
}
