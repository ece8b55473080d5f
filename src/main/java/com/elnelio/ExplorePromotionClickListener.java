/*
 * Opens PromotionActivity when the explore fragment's view is clicked, started through the
 * fragment with request code 1, so any result comes back to that fragment.
 */
package com.elnelio;

import android.content.Intent;
import android.view.View;

import com.elnelio.HomeActivity.ExploreFragment;

class ExplorePromotionClickListener implements View.OnClickListener
{
	final ExploreFragment fragment;
	
	ExplorePromotionClickListener(ExploreFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(View arg0)
	{
		Intent intent = new Intent(fragment.getActivity(), PromotionActivity.class);
        fragment.startActivityForResult(intent, 1);
	}

}
