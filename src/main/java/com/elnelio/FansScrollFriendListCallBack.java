/*
 * Handles the reply to a friend-list page fetched while scrolling: on code 1 it records the page's
 * time range in the sync-info store and marks the fragment fully synced after a short page; every
 * code is then posted to a SyncHandler with the starting row.
 */
package com.elnelio;

import com.elnelio.HomeActivity.FansFragment.SyncHandler;
import com.elnelio.data.Friend;
import com.elnelio.data.StaticParameters;
import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncFans;

import java.util.List;

class FansScrollFriendListCallBack implements SyncFans.GetFriendListCallBack
{
	final FansScrollListener listener;
	private int nums;
	private final int startRow;
	private SyncHandler syncHandler;
	
	FansScrollFriendListCallBack(FansScrollListener listener)
	{
		this.listener = listener;
		this.nums = 0;
		// Row count at the moment the fetch began, captured now because the scroll listener
		// overwrites countNums on later scrolls.
		this.startRow = listener.countNums;
		this.syncHandler = new SyncHandler(listener.fragment);
	}

	@Override
	public void OnGetFriendListCallBack(int arg0, List<Friend> list)
	{
		if (arg0 == 1)
		{
			nums = list.size();

			// Passes the last item's updatetime, then the first item's, plus whether the page was
			// short; an empty page leaves the stored range unchanged.
			if (nums > 0)
			{
				//更新同步信息
				HomeActivity.dbDataSyncInfo.setInfo(Setting.userAccount.primid, StaticParameters.syncFriendList,
						list.get(nums - 1).updatetime, list.get(0).updatetime, nums < 100);
			}

			//真表示已经取完
			if (nums < 100)
			{
				// Pages are requested 100 at a time, so fewer than 100, e.g. 37, marks the last
				// page and stops further server fetches from the scroll listener.
				listener.fragment.isSyncAll = true;
			}
		}
		syncHandler.obtainMessage(arg0, startRow).sendToTarget();
	}
}
