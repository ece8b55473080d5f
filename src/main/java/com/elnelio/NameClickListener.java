/*
 * Opens a dialog for editing the user's name, filled in with the stored username. The dialog, edit
 * box and remaining-characters label are shared with three helpers. NameFocusListener and
 * NameTextWatcher update the label against a 30-character limit, and NameOkListener checks the
 * input, closes the dialog and saves it. onClick sets the shared fields before any helper can
 * fire.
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

import com.elnelio.InitUserInfoActivity.BasicFragment;
import com.elnelio.setting.Setting;

class NameClickListener implements OnClickListener {

	final BasicFragment fragment;
	Dialog dialog;
	EditText contentEditText;
	private Button okButton;
	TextView leftNumsTextView;

	NameClickListener(BasicFragment fragment) {
		this.fragment = fragment;
		dialog = null;
		contentEditText = null;
		okButton = null;
		leftNumsTextView = null;
	}

	@Override
	public void onClick(View arg0) {
		// Every click builds a new dialog and new helpers, and each helper reads the fields this
		// call sets.
		dialog = new Dialog(this.fragment.getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		final View view = LayoutInflater.from(this.fragment.getActivity())
				.inflate(R.layout.layer_setting_name, null);
		dialog.setContentView(view);
		dialog.show();
		contentEditText = (EditText) view
				.findViewById(R.id.settingname_layer_content);
		okButton = (Button) view.findViewById(R.id.settingname_layer_okbtn);
		leftNumsTextView = (TextView) view
				.findViewById(R.id.settingname_layer_leftnums);

		// The text is set before the watcher is added, so filling in the stored name does not run
		// NameTextWatcher.
		contentEditText.setText(Setting.userInfo.username);

		contentEditText.setOnFocusChangeListener(new NameFocusListener(this));
		contentEditText.addTextChangedListener(new NameTextWatcher(this));
		okButton.setOnClickListener(new NameOkListener(this));
	}

}
