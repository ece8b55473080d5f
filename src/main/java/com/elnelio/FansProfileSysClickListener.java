/*
 * Opens ProfileSysActivity from the fans fragment with the integer extra "id" fixed at 10000,
 * using a plain start, so no result comes back to the fragment.
 */
package com.elnelio;

import android.content.Intent;
import android.view.View;

import com.elnelio.HomeActivity.FansFragment;

class FansProfileSysClickListener implements View.OnClickListener
{
	final FansFragment fragment;
	
	FansProfileSysClickListener(FansFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(View arg0)
	{
		Intent intent = new Intent(fragment.getActivity(), ProfileSysActivity.class);
        intent.putExtra("id", 10000);
        fragment.startActivity(intent);
	}

}
