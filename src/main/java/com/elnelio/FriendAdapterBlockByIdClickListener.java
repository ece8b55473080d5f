/*
 * Menu action that blocks the friend at a fixed list position: it dismisses the menu dialog, shows
 * the progress bar, and asks SyncFans to block that row's user for the current account, with
 * FriendAdapterBlockByIdCallBack handling the reply.
 */
package com.elnelio;

import android.view.View;

import com.elnelio.lib.Functions;
import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncFans;

class FriendAdapterBlockByIdClickListener implements View.OnClickListener
{
	final FriendAdapterMenu menu;
	private final int position;
	
	FriendAdapterBlockByIdClickListener(FriendAdapterMenu menu, int position)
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
		// The target id is the row's "userprimid" value converted with Functions.getInteger, read
		// from the list at click time.
		syncFans.block(Setting.userAccount.primid, Functions.getInteger(menu.adapter.fragment.friendList.get(position).get("userprimid").toString()));
		syncFans.setOnBlockCallBack(new FriendAdapterBlockByIdCallBack(this));
	}

}
