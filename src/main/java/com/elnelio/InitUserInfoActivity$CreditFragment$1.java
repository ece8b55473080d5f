/*
 * Starts the identity-verification step on click. It checks the three earlier pages in order; at
 * the first failure it shows a toast, switches the pager to that page (0, 1 or 2) and stops.
 * Otherwise it loads the newest verification record for the current account. If that record is
 * verified, it opens HomeActivity and finishes this activity. If not, it builds a dialog with the
 * ID number and name prefilled from the fragment, and attaches the 30-character counter, the
 * watcher and an OK handler that receives the loaded record.
 */
package com.elnelio;

import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elnelio.data.IdVerify;
import com.elnelio.setting.Setting;

class InitUserInfoActivity$CreditFragment$1 implements View.OnClickListener
{
	final InitUserInfoActivity.CreditFragment fragment;
	
	Dialog dialog = null;
	
	EditText idNoEditText = null;
	EditText realNameEditText = null;
	private Button okButton = null;
	TextView leftNumsTextView = null;


	InitUserInfoActivity$CreditFragment$1(final InitUserInfoActivity.CreditFragment fragment)
	{		
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) 
	{
		// The checks run in page order, so a user missing several pages is sent to the earliest
		// incomplete one.
		if (!InitUserInfoActivity.isBasicOk()) 
		{
			Toast.makeText(this.fragment.getActivity(), "请先完成必要的资料填写", Toast.LENGTH_LONG).show();
			InitUserInfoActivity.viewPager.setCurrentItem(0);
			return;
		}
		
		if (!InitUserInfoActivity.isInfoOk()) 
		{
			Toast.makeText(this.fragment.getActivity(), "请先完成必要的条件填写", Toast.LENGTH_LONG).show();
			InitUserInfoActivity.viewPager.setCurrentItem(1);
			return;
		}
		
		if (!InitUserInfoActivity.isRequirementOK()) 
		{
			Toast.makeText(this.fragment.getActivity(), "请先完成必要的要求填写", Toast.LENGTH_LONG).show();
			InitUserInfoActivity.viewPager.setCurrentItem(2);
			return;
		}
		
		// The database helpers must be set up before dbIdVerify is read on the next line.
		InitUserInfoActivity.initDB(fragment.getActivity()); 			
		IdVerify idVerify = InitUserInfoActivity.dbIdVerify.topByUserPrimid(Setting.userAccount.primid);
		
		//如果已经通过认证，直接跳过去首页
		if (  idVerify.primid > 0  &&  (idVerify.verify == 1)  ) 
		{
			Intent homeIntent = new Intent(this.fragment.getActivity(), HomeActivity.class);
    		this.fragment.getActivity().startActivity(homeIntent);
    		this.fragment.getActivity().finish();
    		return;
		}
		
		this.dialog = new Dialog(this.fragment.getActivity());
		this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// 获取布局文件的视图 
		View dialogView = LayoutInflater.from(this.fragment.getActivity()).inflate(R.layout.layer_setting_idverify, null);
		this.dialog.setContentView(dialogView);
		
		this.dialog.show();
				
		this.idNoEditText = (EditText) dialogView.findViewById(R.id.settingidverify_layer_idno);
		this.realNameEditText = (EditText) dialogView.findViewById(R.id.settingidverify_layer_name);
		
		this.okButton = (Button) dialogView.findViewById(R.id.settingidverify_layer_okbtn);
			
		this.leftNumsTextView = (TextView) dialogView.findViewById(R.id.settingidverify_layer_leftnums);
				
		this.idNoEditText.setText(String.valueOf(this.fragment.idNo));
		this.realNameEditText.setText(this.fragment.realName);
		
		// The listeners are added after the fields are filled, so the prefilled ID number is
		// neither counted nor cut until it is edited.
		this.idNoEditText.setOnFocusChangeListener(new InitUserInfoActivity$CreditFragment$1$1(this));
		this.idNoEditText.addTextChangedListener(new InitUserInfoActivity$CreditFragment$1$2(this));				

		// The record loaded above is handed to the OK handler, which uses it to spot a
		// resubmission.
		this.okButton.setOnClickListener(new InitUserInfoActivity$CreditFragment$1$3(this, idVerify));

		
	}//onClick
}
