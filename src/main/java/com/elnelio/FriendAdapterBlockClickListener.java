/*
 * Menu action that blocks the friend at a fixed list position: it dismisses the dialog, shows the
 * progress bar and asks SyncFans to block that row's user for the current account;
 * FriendAdapterBlockCallBack handles the reply.
 */
package com.elnelio;

import android.view.View;

import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncFans;

class FriendAdapterBlockClickListener implements View.OnClickListener
{
	final FriendAdapterMenu menu;
	private final int position;
	
	FriendAdapterBlockClickListener(FriendAdapterMenu menu, int position)
	{
		this.menu = menu;
		this.position = position;
	}

	@Override
	public void onClick(View arg0)
	{
		menu.dialog.dismiss();
        HomeActivity.progressBar.setVisibility(View.VISIBLE);
        SyncFans syncFans = new SyncFans(Setting.homeURL, Setting.encoding, menu.adapter.fragment.getActivity());
		// Integer.parseInt throws NumberFormatException when the row's "userprimid" text is not a
		// whole number, e.g. "12a".
		syncFans.block(Setting.userAccount.primid, Integer.parseInt(menu.adapter.fragment.friendList.get(position).get("userprimid").toString()));
		syncFans.setOnBlockCallBack(new FriendAdapterBlockCallBack(this));
	}

}
