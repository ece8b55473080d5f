/*
 * Opens ProfileActivity for the author of the share at position. It passes that share's userprimid
 * as the id extra and starts the activity from the fragment.
 */
package com.elnelio;

import android.content.Intent;
import android.view.View;

class ProfileClickListener implements View.OnClickListener {
	final HomeActivity.ShareFragment.ShareAdapter adapter;

	private final int position;

	ProfileClickListener(HomeActivity.ShareFragment.ShareAdapter shareAdapter,
			int pos) {
		adapter = shareAdapter;
		position = pos;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(adapter.shareFragment.getActivity(),
				ProfileActivity.class);
		intent.putExtra("id",
				adapter.shareFragment.shares.get(position).userprimid);
		adapter.shareFragment.startActivity(intent);
	}

}
