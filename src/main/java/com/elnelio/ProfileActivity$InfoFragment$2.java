package com.elnelio;

import android.content.Intent;
import android.view.View;

class ProfileActivity$InfoFragment$2 implements View.OnClickListener {
    final ProfileActivity.InfoFragment this$1;

    ProfileActivity$InfoFragment$2(ProfileActivity.InfoFragment fragment) {
        this.this$1 = fragment;
    }

    /**
     * When started with fromqa=1, the id goes back to the caller with RESULT_OK (-1) and this
     * screen closes, instead of opening another QAActivity.
     */
    public void onClick(View arg0) {
        if (this.this$1.getActivity().getIntent().getIntExtra("fromqa", 0) == 1) {
            Intent mIntent = new Intent();
            mIntent.putExtra("id", ProfileActivity.id);
            this.this$1.getActivity().setResult(-1, mIntent);
            this.this$1.getActivity().finish();
            return;
        }
        Intent intent = new Intent(this.this$1.getActivity(), QAActivity.class);
        intent.putExtra("id", ProfileActivity.id);
        this.this$1.startActivity(intent);
    }
}
