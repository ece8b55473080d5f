/*
 * Opens ShareSendErrorActivity from the share fragment with request code 1, so the result comes
 * back to that fragment's onActivityResult with that code.
 */
package com.elnelio;

import android.content.Intent;
import android.view.View;

class ShareSendErrorClickListener implements View.OnClickListener {

    final HomeActivity.ShareFragment fragment;

    ShareSendErrorClickListener(HomeActivity.ShareFragment shareFragment) {
        fragment = shareFragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(fragment.getActivity(), ShareSendErrorActivity.class);
        fragment.startActivityForResult(
                intent,
                1);
    }
}
