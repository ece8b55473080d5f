/*
 * Sets the fans fragment's list type to 4, requests, shows the shared progress bar, and posts an
 * empty message so inittHandler rebuilds the list.
 */
package com.elnelio;

import android.view.View;

import com.elnelio.HomeActivity.FansFragment;

class FansType4ClickListener implements View.OnClickListener
{
	final FansFragment fragment;
	
	FansType4ClickListener(FansFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(View arg0)
	{
		//请求
        fragment.type = 4;
        HomeActivity.progressBar.setVisibility(View.VISIBLE);
        fragment.inittHandler.obtainMessage().sendToTarget();
	}

}
