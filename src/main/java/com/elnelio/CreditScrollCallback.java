/*
 * Handles credit pages loaded while scrolling, in the same way as the first-page callback.
 * startRow copies the listener's countNums when the callback is created, so the handler message
 * carries the row count seen before this page was requested, even if a later scroll changes
 * countNums.
 */
package com.elnelio;

import com.elnelio.data.Credit;
import com.elnelio.sync.SyncFans;

import java.util.List;

class CreditScrollCallback implements SyncFans.GetCreditListCallBack{
	final CreditScrollListener listener;
	private int nums = 0;
	private final int startRow;
	
	CreditScrollCallback(CreditScrollListener listener){
		this.listener = listener;
		this.startRow = listener.countNums;
	}
	
	@Override
	public void setGetCreditListCallBack(int result, List<Credit> list) {
		if(result == 1){
			nums = list.size();
			if(nums > 0){
				listener.fragment.syncEndtime = list.get(nums-1).updatetime;
			}
			
			if(nums < listener.fragment.offset){
				listener.fragment.isSyncAll = true;
			}
		}
		
		listener.fragment.syncHandler.obtainMessage(result,startRow).sendToTarget();
	}
}
