/*
 * Loads more credit records when the list comes to rest near its end. It tells loadListHandler the
 * current row count and shows the progress bar. Unless everything is already synced, it also
 * requests the next page of up to offset records after syncEndTime.
 * ProfileActivity$CreditFragment$1$1 receives that reply.
 */
package com.elnelio;

import android.view.View;
import android.widget.AbsListView;
import android.widget.Toast;

import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncFans;

class ProfileActivity$CreditFragment$1 implements AbsListView.OnScrollListener {
	
	/**
	 * Row count of the list at the last idle check; the page callback's constructor reads it as
	 * the start row.
	 */
	int countNums=0;
	
	final ProfileActivity.CreditFragment fragment;

	ProfileActivity$CreditFragment$1(ProfileActivity.CreditFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

			// 滚动到列表底部时加载更多
			if ((view.getLastVisiblePosition() + 2) >= (countNums = view
					.getCount())) {
				if (fragment.isNoMoreData) {
					Toast.makeText(fragment.getActivity(), "没有找到更多的档案了",
							Toast.LENGTH_LONG).show();
				} else {

					fragment.loadListHandler.obtainMessage(countNums).sendToTarget();
					ProfileActivity.progressBar.setVisibility(View.VISIBLE);

					// Once isSyncAll is set, only the local load message above is sent.
					if (!fragment.isSyncAll) {
						SyncFans syncFans=new SyncFans(Setting.homeURL, Setting.encoding, fragment.getActivity());
						syncFans.getCreditList(ProfileActivity.id, "", fragment.syncEndTime, 0, fragment.offset);
						syncFans.setGetCreditListCallBack(new ProfileActivity$CreditFragment$1$1(this));
					}
				}
			}
		}
	}
}
