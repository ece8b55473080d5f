/*
 * Opens StartUpActivity when the explore fragment's view is clicked, using plain startActivity, so
 * unlike the sibling listeners no request code or result is involved.
 */
package com.elnelio;

import android.content.Intent;
import android.view.View;

import com.elnelio.HomeActivity.ExploreFragment;

class ExploreStartUpClickListener implements View.OnClickListener
{
	final ExploreFragment fragment;
	
	ExploreStartUpClickListener(ExploreFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(View arg0)
	{
		Intent intent = new Intent(fragment.getActivity(), StartUpActivity.class);
        fragment.startActivity(intent);
	}

}
