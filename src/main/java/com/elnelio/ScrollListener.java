/*
 * Pages the promotion's user list. When scrolling stops near the end, it asks the fragment to show
 * more rows. Unless the server has already sent everything, it also fetches the next batch and
 * hands the result to syncHandler. Paging state (gender, syncEndTime, offset, isSyncAll,
 * isNoMoreData) lives on the fragment.
 */
package com.elnelio;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Toast;

import com.elnelio.PromotionDetailActivity.DetailFragment;
import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncPromotion;

import java.util.List;

import com.elnelio.data.PromotionUser;

class ScrollListener implements OnScrollListener{

	int		countNums	= 0;
	final DetailFragment fragment;
	ScrollListener( DetailFragment fragment ) {
		this.fragment = fragment;
			
		countNums = 0;
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if( scrollState == OnScrollListener.SCROLL_STATE_IDLE     ){
	        //加载更多功能的代码
			if( view.getLastVisiblePosition() + 2 >= (countNums = view.getCount()) )	{
				if( this.fragment.isNoMoreData ){
					Toast.makeText(this.fragment.getActivity() , "没有找到更多X了",Toast.LENGTH_LONG).show();
				}else{
					PromotionDetailActivity.progressBar.setVisibility(View.VISIBLE);

					// Copied to a final local, so the callback reports the count from the scroll
					// that started the request.
					final int triggerCount = countNums;
					this.fragment.loadListHandler.obtainMessage(countNums).sendToTarget();
					if( !this.fragment.isSyncAll ){
						SyncPromotion sync = new SyncPromotion( Setting.homeURL , Setting.encoding , this.fragment.getActivity() );
						sync.userList( PromotionDetailActivity.id , this.fragment.gender, "" ,this.fragment.syncEndTime, 50, 0, this.fragment.offset );
						sync.setOnUserListCallBack( new SyncPromotion.UserListCallBack(){
							private int nums = 0;
							@Override
							public void OnUserListCallBack( int result ,final List<PromotionUser> arr ) {
								if( result == 1 ){
									this.nums = arr.size();
									
									// The last row's updatetime becomes the cursor for the next
									// request; an empty reply leaves it unchanged.
									if( nums > 0 ) fragment.syncEndTime = (arr.get(nums - 1)).updatetime;
									
									// fewer rows than a page means the server has nothing more
									if( nums < fragment.offset ) fragment.isSyncAll = true;
								}
								
								// Sent for every result, success or failure, with the trigger
								// count as arg1.
								fragment.syncHandler.obtainMessage(result,triggerCount).sendToTarget();
							}
							
						});
							
					}
				}	
			}
	    }
	}
}
