/*
 * Sets the fans fragment's list type to 3, fans, then shows the shared progress bar and posts an
 * empty message to inittHandler to rebuild the list.
 */
package com.elnelio;

import android.view.View;

import com.elnelio.HomeActivity.FansFragment;

class FansType3ClickListener implements View.OnClickListener
{
	final FansFragment fragment;
	
	FansType3ClickListener(FansFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(View arg0)
	{
		//粉丝
        fragment.type = 3;
        HomeActivity.progressBar.setVisibility(View.VISIBLE);
        fragment.inittHandler.obtainMessage().sendToTarget();
	}

}
