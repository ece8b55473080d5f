/*
 * Switches the fans fragment to list type 2, follows, shows the shared progress bar, and posts an
 * empty message so inittHandler rebuilds the list.
 */
package com.elnelio;

import android.view.View;

import com.elnelio.HomeActivity.FansFragment;

class FansType2ClickListener implements View.OnClickListener
{
	final FansFragment fragment;
	
	FansType2ClickListener(FansFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(View arg0)
	{
		//关注
        fragment.type = 2;
        HomeActivity.progressBar.setVisibility(View.VISIBLE);
        fragment.inittHandler.obtainMessage().sendToTarget();
	}

}
