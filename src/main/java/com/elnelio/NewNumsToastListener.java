/*
 * Shows a long toast with the static newNums count, followed by a prompt that a long press marks
 * everything as read.
 */
package com.elnelio;

import android.view.View;
import android.widget.Toast;

class NewNumsToastListener implements View.OnClickListener {
	final HomeActivity.ShareFragment shareFragment;

	NewNumsToastListener(HomeActivity.ShareFragment fragment) {
		shareFragment = fragment;
	}

	@Override
	public void onClick(View v) {
		Toast.makeText(
				shareFragment.getActivity(),
				new StringBuilder().append(HomeActivity.ShareFragment.newNums).append("条新简报，长按全部设为已读").toString(),
				Toast.LENGTH_LONG).show();
	}

}
