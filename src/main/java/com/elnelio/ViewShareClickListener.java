/*
 * Hides the admin menu and opens ShareDetailActivity for the share at position, passing its primid
 * as the id extra. It uses request code 1, so the fragment's onActivityResult receives the
 * outcome.
 */
package com.elnelio;

import android.content.Intent;
import android.view.View;

class ViewShareClickListener implements View.OnClickListener {
	final ShowAdminMenuListener menuListener;
	private final int position;

	ViewShareClickListener(ShowAdminMenuListener o, int i) {
		menuListener = o;
		position = i;
	}

	@Override
	public void onClick(View v) {
		menuListener.adapter.shareFragment.adminLinearLayout
				.setVisibility(View.GONE);

		Intent intent = new Intent(
				menuListener.adapter.shareFragment.getActivity(),
				ShareDetailActivity.class);
		intent.putExtra("id",
				menuListener.adapter.shareFragment.shares.get(position).primid);
		menuListener.adapter.shareFragment.startActivityForResult(intent, 1);
	}

}
