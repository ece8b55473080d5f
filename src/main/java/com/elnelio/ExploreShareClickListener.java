/*
 * Opens ShareActivity when the explore fragment's view is clicked, started through the fragment
 * with request code 1, so the fragment gets the result back.
 */
package com.elnelio;

import android.content.Intent;
import android.view.View;

import com.elnelio.HomeActivity.ExploreFragment;

class ExploreShareClickListener implements View.OnClickListener
{
	final ExploreFragment fragment;
	
	ExploreShareClickListener(ExploreFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(View arg0)
	{
		Intent intent = new Intent(fragment.getActivity(), ShareActivity.class);
		fragment.startActivityForResult(intent, 1);
	}

}
