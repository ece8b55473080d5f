/*
 * Handles the server's reply to a block started from the friend adapter's menu. On code 1 it
 * reloads login data and sends the returned user an IM block notice carrying the current user's id
 * through the IM service; a RemoteException is only printed. Every code is then posted to a
 * BlockHandler.
 */
package com.elnelio;

import android.os.RemoteException;

import com.elnelio.HomeActivity.FansFragment.BlockHandler;
import com.elnelio.data.BlockList;
import com.elnelio.data.UserIM;
import com.elnelio.lib.IMFunctions;
import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncFans;

class FriendAdapterBlockByIdCallBack implements SyncFans.BlockCallBack
{
	final FriendAdapterBlockByIdClickListener listener;
	private BlockHandler blockHandler;
	
	FriendAdapterBlockByIdCallBack(FriendAdapterBlockByIdClickListener listener)
	{
		this.listener = listener;
		this.blockHandler = new BlockHandler(listener.menu.adapter.fragment);
	}

	@Override
	public void OnBlockCallBack(int arg0, BlockList bl, UserIM rUserIM)
	{
		if (arg0 == 1)
		{
			// Login data is reloaded first so Setting.userAccount.primid, used in the notice
			// below, reflects stored login state.
			Setting.getLoginData();

    			// A reply user id of zero or below, e.g. primid 0, means no IM notice is sent.
    			if (rUserIM.primid > 0)
    			{
					try {
						HomeActivity.iElneLioIMService.iSendMessage(HomeActivity.iElneLioIMService.iNewSendMessage(rUserIM, IMFunctions.getBlock(String.valueOf(Setting.userAccount.primid))));
					} catch (RemoteException e) {
						e.printStackTrace();
					}
    			}
		}

		// Posted for failure codes too, so the handler sees every outcome and can end the loading
		// state.
		blockHandler.obtainMessage(arg0).sendToTarget();
	}

}
