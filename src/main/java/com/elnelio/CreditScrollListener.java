/*
 * Loads more credits when the list comes to rest near its end. On an idle scroll it stores the
 * item count and checks the last visible row. It then either shows a no-more toast, or posts the
 * count to loadListHandler and shows the shared progress bar. Unless isSyncAll is set, it also
 * asks SyncFans for the next page after syncEndtime.
 */
package com.elnelio;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Toast;

import com.elnelio.SettingActivity.CreditFragment;
import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncFans;

class CreditScrollListener implements OnScrollListener{
	final CreditFragment fragment;
	int countNums = 0;
	
	CreditScrollListener(CreditFragment fragment){
		this.fragment = fragment;
	}
	
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) { }
	
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			countNums = view.getCount();
			// load more once the list is scrolled near its end
			if(view.getLastVisiblePosition() + 2 >= countNums){
				if(fragment.isNoMoreData){
					Toast.makeText(fragment.getActivity(),"没有更多的档案了", Toast.LENGTH_LONG).show();
				}else{
					fragment.loadListHandler.obtainMessage(countNums).sendToTarget();
					
					SettingActivity.progressBar.setVisibility(View.VISIBLE);
					
					if(!fragment.isSyncAll){
						SyncFans task = new SyncFans(Setting.homeURL,Setting.encoding,fragment.getActivity());
						task.getCreditList(Setting.userAccount.primid, "", fragment.syncEndtime, 0, fragment.offset);
						// The callback snapshots countNums when it is constructed, which happens
						// after countNums was updated above.
						task.setGetCreditListCallBack(new CreditScrollCallback(this));	
					}
				}
			}
		}
	}

}
