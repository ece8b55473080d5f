/*
 * Receives the first page of credits from SyncFans. On success it stores the last item's
 * updatetime as the next sync cursor and marks the sync complete when fewer than offset items came
 * back, for example 12 items with an offset of 20. It then posts the result with arg1 set to 0 to
 * the fragment's sync handler.
 */
package com.elnelio;

import com.elnelio.SettingActivity.CreditFragment;
import com.elnelio.data.Credit;
import com.elnelio.sync.SyncFans;

import java.util.List;

class CreditListCallback implements SyncFans.GetCreditListCallBack{
	final CreditFragment fragment;
	private int nums = 0;
	
	CreditListCallback(CreditFragment fragment){
		this.fragment = fragment;
	}
	
	@Override
	public void setGetCreditListCallBack(int result, List<Credit> list) {
		if(result == 1){
			nums = list.size();
			if(nums>0){
				fragment.syncEndtime = list.get(nums-1).updatetime;
			}
			
			if(nums < fragment.offset){
				fragment.isSyncAll = true;
			}
		}
		
		fragment.syncHandler.obtainMessage(result,0).sendToTarget();
	}
}
