/*
 * Opens QAActivity when the explore fragment's view is clicked, using the fragment's
 * startActivityForResult with request code 1, so the fragment receives the result.
 */
package com.elnelio;

import android.content.Intent;
import android.view.View;

import com.elnelio.HomeActivity.ExploreFragment;

class ExploreQAClickListener implements View.OnClickListener
{
	final ExploreFragment fragment;
	
	ExploreQAClickListener(ExploreFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(View arg0)
	{
		Intent intent = new Intent(fragment.getActivity(), QAActivity.class);
		fragment.startActivityForResult(intent, 1);
	}

}
