/*
 * Opens a title-less dialog with a text field for the minimum income and an OK button. The field
 * is pre-filled with the saved requirement when it is positive. The dialog and the text field are
 * package-visible so that RequirementFragment$8$1 can read the entry and dismiss the dialog. Both
 * are replaced on every click.
 */
package com.elnelio;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.elnelio.setting.Setting;

class SettingActivity$RequirementFragment$8 implements View.OnClickListener {
    final SettingActivity.RequirementFragment fragment;

    SettingActivity$RequirementFragment$8(final SettingActivity.RequirementFragment fragment){
        this.fragment = fragment;
        this.dialog = null;
        this.incomingEditText = null;
        this.okButton = null;
    }
    Dialog dialog               = null;
    EditText incomingEditText        = null;
    private Button okButton          = null;

    @Override
    public void onClick(View v) {
        dialog = new Dialog(fragment.getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = LayoutInflater.from(fragment.getActivity());
        View layerView = inflater.inflate(R.layout.layer_setting_requirementincoming, null);
        dialog.setContentView(layerView);
        dialog.show();

        incomingEditText = (EditText)layerView.findViewById(R.id.settingrequirementincoming_layer_value);
        okButton = (Button)layerView.findViewById(R.id.settingrequirementincoming_layer_okbtn);
        // A saved value of 0 leaves the field blank, and the OK handler turns blank input back
        // into 0, so reopening and confirming changes nothing.
        if(Setting.userRequirement.incoming > 0){
            incomingEditText.setText(String.valueOf(Setting.userRequirement.incoming));
        }

        // The OK handler receives this listener so that it can reach the dialog, the text field
        // and the fragment.
        okButton.setOnClickListener(new SettingActivity$RequirementFragment$8$1( SettingActivity$RequirementFragment$8.this  ));
    }
}
