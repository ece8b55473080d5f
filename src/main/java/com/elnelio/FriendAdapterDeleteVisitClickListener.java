/*
 * Menu action that removes one visitor entry: it dismisses the dialog, shows the progress bar and
 * asks SyncFans to delete the visit by that row's user id for the current account.
 * FriendAdapterDeleteVisitCallBack then drops the row on success and reports the code through this
 * listener's DeleteVisitHandler.
 */
package com.elnelio;

import android.view.View;

import com.elnelio.HomeActivity.FansFragment.DeleteVisitHandler;
import com.elnelio.lib.Functions;
import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncFans;

class FriendAdapterDeleteVisitClickListener implements View.OnClickListener
{
	final FriendAdapterMenu menu;
	private final int position;
	/**
	 * Shared with the callback, which posts both the row removal and the result message to it.
	 */
	DeleteVisitHandler deleteVisitHandler;
	
	FriendAdapterDeleteVisitClickListener(FriendAdapterMenu menu, int position)
	{
		this.menu = menu;
		this.position = position;
		// Built once per listener, bound to the adapter's fragment.
		this.deleteVisitHandler = new DeleteVisitHandler(menu.adapter.fragment);
	}

	@Override
	public void onClick(View arg0)
	{
		menu.dialog.dismiss();
        HomeActivity.progressBar.setVisibility(View.VISIBLE);
        SyncFans syncFans = new SyncFans(Setting.homeURL, Setting.encoding, menu.adapter.fragment.getActivity());
		// Only the visited user's id is sent; the callback then removes the row it captured
		// here.
		syncFans.visitDelete(Setting.userAccount.primid, Functions.getInteger(menu.adapter.fragment.friendList.get(position).get("userprimid").toString()));
		// The position is handed over so the callback captures the row object now, before the
		// reply arrives.
		syncFans.setOnVisitDeleteCallBack(new FriendAdapterDeleteVisitCallBack(this, position));
	}

}
