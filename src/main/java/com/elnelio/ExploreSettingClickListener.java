/*
 * Opens SettingActivity when the explore fragment's view is clicked, started through the fragment
 * with request code 1 so the result is delivered to that fragment.
 */
package com.elnelio;

import android.content.Intent;
import android.view.View;

import com.elnelio.HomeActivity.ExploreFragment;

class ExploreSettingClickListener implements View.OnClickListener
{
	final ExploreFragment fragment;
	
	ExploreSettingClickListener(ExploreFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(View arg0)
	{
		Intent intent = new Intent(fragment.getActivity(), SettingActivity.class);
        fragment.startActivityForResult(intent, 1);
	}

}
