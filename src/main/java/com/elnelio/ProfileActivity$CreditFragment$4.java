/*
 * Handles the first page of credit records. Like the scroll callback, it updates syncEndTime and
 * isSyncAll on success, but it always reports start row 0 to syncHandler.
 */
package com.elnelio;

import com.elnelio.data.Credit;
import com.elnelio.sync.SyncFans;

import java.util.List;

class ProfileActivity$CreditFragment$4 implements SyncFans.GetCreditListCallBack{

	private int nums=0;

		
	final ProfileActivity.CreditFragment fragment;

	ProfileActivity$CreditFragment$4(ProfileActivity.CreditFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void setGetCreditListCallBack(int result,List<Credit> list) {
		if (result == 1) {
			nums = list.size();
			if (nums > 0) {
				fragment.syncEndTime =  list.get(nums - 1).updatetime;
			}
			// A short page, such as 5 records with offset 20, means no more server pages will be
			// requested.
			if (nums < fragment.offset) {
				fragment.isSyncAll = true;
			}
		}

		fragment.syncHandler.obtainMessage(result,0).sendToTarget();
	}

}
