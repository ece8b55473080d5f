/*
 * Handles a click by showing an untitled dialog prefilled with Setting.userRequirement's
 * description, keeping the dialog and its views in fields. It then hands itself to three listeners
 * for focus changes, text changes and the OK button.
 */
package com.elnelio;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elnelio.setting.Setting;

/** Opens a dialog for editing the requirement description. */
class SettingActivity$RequirementFragment$9 implements View.OnClickListener {

    final SettingActivity.RequirementFragment fragment;
    /**
     * Null until a click; each click replaces this and the view fields with new objects, reachable
     * by the listeners through the instance they receive.
     */
    Dialog dialog;
    EditText contentEditText;
    private Button okButton;
    TextView leftNumsTextView;

    SettingActivity$RequirementFragment$9(SettingActivity.RequirementFragment fragment) {
        this.fragment = fragment;
        dialog = null;
        contentEditText = null;
        okButton = null;
        leftNumsTextView = null;
    }

    @Override
    public void onClick(View v) {
        this.dialog = new Dialog(fragment.getActivity());
        // Feature 1 is Window.FEATURE_NO_TITLE, which must be requested before setContentView.
        this.dialog.requestWindowFeature(1);
        View contentView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.layer_setting_requirementdescription, null);
        this.dialog.setContentView(contentView);
        this.dialog.show();
        this.contentEditText = (EditText) contentView.findViewById(R.id.settingrequirementdescription_layer_content);
        this.okButton = (Button) contentView.findViewById(R.id.settingrequirementdescription_layer_okbtn);
        this.leftNumsTextView = (TextView) contentView.findViewById(R.id.settingrequirementdescription_layer_leftnums);
        // Set before the text listener is attached, so this prefill does not reach it.
        this.contentEditText.setText(Setting.userRequirement.description);
        this.contentEditText.setOnFocusChangeListener(
                new SettingActivity$RequirementFragment$9$1(this));
        this.contentEditText.addTextChangedListener(
                new SettingActivity$RequirementFragment$9$2(this));
        this.okButton.setOnClickListener(
                new SettingActivity$RequirementFragment$9$3(this));
    }

}
