/*
 * Handles the reply to a block started by FriendAdapterBlockClickListener. On code 1 it reloads
 * login data and, when the returned user id is positive, sends that user an IM block notice with
 * the current user's id; a RemoteException is printed and skipped. Every code then goes to a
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

class FriendAdapterBlockCallBack implements SyncFans.BlockCallBack
{
	final FriendAdapterBlockClickListener listener;
	private BlockHandler blockHandler;
	
	FriendAdapterBlockCallBack(FriendAdapterBlockClickListener listener)
	{
		this.listener = listener;
		this.blockHandler = new BlockHandler(listener.menu.adapter.fragment);
	}

	@Override
	public void OnBlockCallBack(int arg0, BlockList bl, UserIM rUserIM)
	{
		if (arg0 == 1)
		{
			Setting.getLoginData();

    			if (rUserIM.primid > 0)
    			{
					try {
						// Builds the notice for the replied user and sends it through the IM
						// service in one call.
						HomeActivity.iElneLioIMService.iSendMessage(HomeActivity.iElneLioIMService.iNewSendMessage(rUserIM, IMFunctions.getBlock(String.valueOf(Setting.userAccount.primid))));
					} catch (RemoteException e) {
						e.printStackTrace();
					}
    			}
		}

		// Sent for every code, so the handler also hears about failures.
		blockHandler.obtainMessage(arg0).sendToTarget();
	}

}
