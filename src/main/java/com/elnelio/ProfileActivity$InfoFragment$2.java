/*
 * Click listener for the info tab's QA button. If this profile was opened with the "fromqa" extra
 * set to 1, it hands the viewed id back to the caller and closes. Otherwise it opens QAActivity
 * for that id.
 */
package com.elnelio;

import android.content.Intent;
import android.view.View;

class ProfileActivity$InfoFragment$2 implements View.OnClickListener {
    final ProfileActivity.InfoFragment fragment;

    ProfileActivity$InfoFragment$2(ProfileActivity.InfoFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View arg0) {
        if (this.fragment.getActivity().getIntent().getIntExtra("fromqa", 0) == 1) {
            Intent mIntent = new Intent();
            mIntent.putExtra("id", ProfileActivity.id);
            // -1 is Activity.RESULT_OK, so the caller's onActivityResult receives a success result
            // carrying the "id" extra.
            this.fragment.getActivity().setResult(-1, mIntent);
            this.fragment.getActivity().finish();
            return;
        }
        Intent intent = new Intent(this.fragment.getActivity(), QAActivity.class);
        intent.putExtra("id", ProfileActivity.id);
        this.fragment.startActivity(intent);
    }
}
