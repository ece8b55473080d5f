/*
 * Opens SysActivity when the explore fragment's view is clicked, started through the fragment with
 * request code 1 so the fragment's onActivityResult receives the result.
 */
package com.elnelio;

import android.content.Intent;
import android.view.View;

import com.elnelio.HomeActivity.ExploreFragment;

class ExploreSysClickListener implements View.OnClickListener
{
	final ExploreFragment fragment;
	
	ExploreSysClickListener(ExploreFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(View arg0)
	{
		Intent intent = new Intent(fragment.getActivity(), SysActivity.class);
        fragment.startActivityForResult(intent, 1);
	}

}
