/*
 * Handles a click on one cell of the education grid. It dismisses the dialog, reaching it through
 * the adapter's outer reference. It then stores the choice as a one-based level and calls
 * updateUserRequirement only when the level changed.
 */
package com.elnelio;

import android.view.View;

import com.elnelio.setting.Setting;

 class SettingActivity$RequirementFragment$7$EduAdapter$1 implements View.OnClickListener {
        final SettingActivity$RequirementFragment$7.EduAdapter adapter;

        SettingActivity$RequirementFragment$7$EduAdapter$1(SettingActivity$RequirementFragment$7.EduAdapter adapter, int position){
            this.adapter = adapter;
            this.position = position;
        }

        private final int position;

        @Override
        public void onClick(View arg0) {
            adapter.outer.dialog.dismiss();
            // Cell positions are zero-based, so position 0 is saved as edu 1, and this handler
            // never stores 0.
            if(Setting.userRequirement.edu != (position + 1)){
                Setting.userRequirement.edu = (position + 1);
                adapter.outer.fragment.updateUserRequirement(adapter.outer.fragment.getActivity());
            }
        }
    }
