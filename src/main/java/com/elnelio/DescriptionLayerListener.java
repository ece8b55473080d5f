/*
 * Opens a title-less dialog for editing Setting.userInfo.description and attaches three helpers to
 * it. A focus listener and a text watcher keep the remaining-character counter current, and an OK
 * listener saves the text. The helpers reach contentEditText, leftNumsTextView and dialog through
 * package-visible fields, which onClick fills again for each dialog before the helpers are
 * attached.
 */
package com.elnelio;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elnelio.SettingActivity.BasicFragment;
import com.elnelio.setting.Setting;

class DescriptionLayerListener implements OnClickListener{
	final BasicFragment fragment;	
	Dialog dialog = null;
	 EditText contentEditText = null;
	private Button okButton = null;
	TextView leftNumsTextView = null;
	
	DescriptionLayerListener(BasicFragment fragment){
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		dialog = new Dialog(fragment.getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        View view = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.layer_setting_description, null);
        dialog.setContentView(view);
        dialog.show();
        
        contentEditText = (EditText)view.findViewById(R.id.settingdescription_layer_content);
        okButton = (Button)view.findViewById(R.id.settingdescription_layer_okbtn);
        leftNumsTextView = (TextView)view.findViewById(R.id.settingdescription_layer_leftnums);
        
        // The stored text is set before the watcher is attached, so loading it neither runs the
        // 100-character cut nor updates the counter.
        contentEditText.setText(Setting.userInfo.description);
        contentEditText.setOnFocusChangeListener(new DescriptionFocusListener(this));
        contentEditText.addTextChangedListener(new DescriptionTextWatcher(this));
        
        okButton.setOnClickListener(new DescriptionOkListener(this));
	}
}
