/*
 * Switches the fans fragment to list type 1, friends, then shows the shared progress bar and posts
 * an empty message to inittHandler to rebuild the list.
 */
package com.elnelio;

import android.view.View;

import com.elnelio.HomeActivity.FansFragment;

class FansType1ClickListener implements View.OnClickListener
{
	final FansFragment fragment;
	
	FansType1ClickListener(FansFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(View arg0)
	{
		//好友
        fragment.type = 1;
        HomeActivity.progressBar.setVisibility(View.VISIBLE);
        fragment.inittHandler.obtainMessage().sendToTarget();
	}

}
