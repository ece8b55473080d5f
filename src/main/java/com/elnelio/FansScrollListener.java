/*
 * Loads more of the fans list when scrolling stops near its end. If the fragment has no more data
 * it shows a toast worded for the current list type; otherwise it shows the progress bar, asks
 * loadListHandler to load from the current count, and, unless the type is 5 or all is synced,
 * requests the next 100 friends from the server, with FansScrollFriendListCallBack handling the
 * reply.
 */
package com.elnelio;

import android.view.View;
import android.widget.AbsListView;
import android.widget.Toast;

import com.elnelio.HomeActivity.FansFragment;
import com.elnelio.data.DataSyncInfo;
import com.elnelio.data.StaticParameters;
import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncFans;

class FansScrollListener implements AbsListView.OnScrollListener
{
	final FansFragment fragment;
	/**
	 * Item count from the last check; assigned only when the scroll state is idle, because the &&
	 * short-circuits, and read by FansScrollFriendListCallBack as the start row.
	 */
	int countNums;
	
	FansScrollListener(FansFragment fragment)
	{
		this.fragment = fragment;
		this.countNums = 0;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		//判断滚动停止
        if ((scrollState == SCROLL_STATE_IDLE) && (view.getLastVisiblePosition() + 3 >= (countNums = view.getCount())))
        {
        	// Reached when idle and the last visible position plus 3 reaches the count, e.g. 50
        	// items with position 47 visible (47 + 3 >= 50).
        	if (fragment.isNoMoreData)
    		{
        		//没有更多的数据
        		if (fragment.type == 5)
        		{
            		Toast.makeText(fragment.getActivity(), "没有找到更多的访客了", Toast.LENGTH_LONG).show();
        		}
        		else if (fragment.type == 4)
        		{
            		Toast.makeText(fragment.getActivity(), "没有找到更多的请求了", Toast.LENGTH_LONG).show();
        		}
        		else if (fragment.type == 3)
        		{
            		Toast.makeText(fragment.getActivity(), "没有找到更多的粉丝了", Toast.LENGTH_LONG).show();
        		}
        		else if (fragment.type == 2)
        		{
            		Toast.makeText(fragment.getActivity(), "没有找到更多的关注了", Toast.LENGTH_LONG).show();
        		}
        		else
        		{
            		Toast.makeText(fragment.getActivity(), "没有找到更多的好友了", Toast.LENGTH_LONG).show();
        		}
    		}
    		else
    		{
                HomeActivity.progressBar.setVisibility(View.VISIBLE);
                // The local load goes out before and independently of any server fetch; the
                // message's what field carries countNums.
                fragment.loadListHandler.obtainMessage(countNums).sendToTarget();

        		// Visitor lists (type 5) are never fetched here, and once isSyncAll is set no
        		// further pages are requested.
        		if (!fragment.isSyncAll && (fragment.type != 5))
        		{
        			//取后台的数据
        			DataSyncInfo dataSyncInfo = HomeActivity.dbDataSyncInfo.getInfoByName(Setting.userAccount.primid, StaticParameters.syncFriendList);
                	SyncFans syncFans = new SyncFans(Setting.homeURL, Setting.encoding, fragment.getActivity());
            		// Requests a page of 100, the same size the callback compares against to
            		// detect the last page.
            		syncFans.getFriendList(Setting.userAccount.primid, "", dataSyncInfo.begintime, 0, 100);
                	syncFans.setOnGetFriendListCallBack(new FansScrollFriendListCallBack(this));
        		}
    		}
        }
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount)
	{
		
	}

}
