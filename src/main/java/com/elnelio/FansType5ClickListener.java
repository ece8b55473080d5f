/*
 * Switches to list type 5, visitors, which the scroll listener never syncs from the server, then
 * shows the progress bar and posts an empty message to inittHandler.
 */
package com.elnelio;

import android.view.View;

import com.elnelio.HomeActivity.FansFragment;

class FansType5ClickListener implements View.OnClickListener
{
	final FansFragment fragment;
	
	FansType5ClickListener(FansFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(View arg0)
	{
		//访客
        fragment.type = 5;
        HomeActivity.progressBar.setVisibility(View.VISIBLE);
        fragment.inittHandler.obtainMessage().sendToTarget();
	}
}
