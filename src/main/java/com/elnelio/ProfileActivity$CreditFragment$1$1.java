/*
 * Handles one page of credit records fetched while scrolling. On success it moves the sync cursor
 * to the last record's updatetime. It marks the sync complete when the page holds fewer than
 * offset records. In every case it sends the result and the page's start row to syncHandler.
 */
package com.elnelio;

import com.elnelio.data.Credit;
import com.elnelio.sync.SyncFans;

import java.util.List;

class ProfileActivity$CreditFragment$1$1 implements SyncFans.GetCreditListCallBack {

	private int nums=0;
	private final int startRow;

		
	final ProfileActivity$CreditFragment$1 outer;

	ProfileActivity$CreditFragment$1$1(ProfileActivity$CreditFragment$1 outer) {
		this.outer = outer;
		// Captured when the callback is created just after the request, so a later scroll that
		// changes countNums does not shift the row reported for this page.
		this.startRow = outer.countNums;
	}

	@Override
	public void setGetCreditListCallBack(int result,List<Credit> list) {
		if (result == 1) {
			nums = list.size();
			if (nums > 0) {
				outer.fragment.syncEndTime =  list.get(nums - 1).updatetime;
			}
			// For example, with offset 20 and 12 records returned, isSyncAll becomes true and
			// later scrolls stop asking the server.
			if (nums < outer.fragment.offset) {
				outer.fragment.isSyncAll = true;
			}
		}

		outer.fragment.syncHandler.obtainMessage(result,this.startRow).sendToTarget();
	}

}
