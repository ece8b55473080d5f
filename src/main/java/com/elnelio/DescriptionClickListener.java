package com.elnelio;

import static com.elnelio.ProfileActivity.userInfo;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.elnelio.ProfileActivity.AboutFragment;
import com.elnelio.lib.Functions;

/**
 * Shows the profile's description in a long toast when tapped.
 */
class DescriptionClickListener implements OnClickListener {
	
	final ProfileActivity.AboutFragment fragment;
	
	DescriptionClickListener(AboutFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {

		// An empty description shows nothing.
		if (!Functions.isStringEmpty(userInfo.description)) {
			Toast.makeText(fragment.getActivity(), userInfo.description,
					Toast.LENGTH_LONG).show();
		}
	}

}
