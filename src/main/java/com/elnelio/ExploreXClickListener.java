/*
 * Opens XActivity when the explore fragment's view is clicked, started through the fragment with
 * request code 1, so the result is routed back to the fragment.
 */
package com.elnelio;

import android.content.Intent;
import android.view.View;

import com.elnelio.HomeActivity.ExploreFragment;

class ExploreXClickListener implements View.OnClickListener
{
	final ExploreFragment fragment;
	
	ExploreXClickListener(ExploreFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(View arg0)
	{
		Intent intent = new Intent(fragment.getActivity(), XActivity.class);
		fragment.startActivityForResult(intent, 1);
	}

}
