/*
 * Opens PrivacyActivity when the explore fragment's view is clicked, started with request code 1
 * through the fragment, so the result is routed to that fragment's onActivityResult.
 */
package com.elnelio;

import android.content.Intent;
import android.view.View;

import com.elnelio.HomeActivity.ExploreFragment;

class ExplorePrivacyClickListener implements View.OnClickListener
{
	final ExploreFragment fragment;
	
	ExplorePrivacyClickListener(ExploreFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(View arg0)
	{
		Intent intent = new Intent(fragment.getActivity(), PrivacyActivity.class);
        fragment.startActivityForResult(intent, 1);
	}

}
