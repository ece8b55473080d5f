/*
 * Receives the result of the first info-based user list sync and stores paging state on the
 * fragment reached through the handler: the last item's updatetime becomes the next cursor, and
 * fewer than offset rows marks the sync complete.
 */
package com.elnelio;

import com.elnelio.XActivity.InfoFragment.InitHandler;
import com.elnelio.data.UserInfo;
import com.elnelio.sync.SyncX;

import java.util.List;

	class InfoInitCallBack implements SyncX.GetListByInfoCallBack {
		
		final InitHandler handler;
		private int nums = 0;
		
		InfoInitCallBack(InitHandler handler) {
			
			this.handler = handler;			
		}

		public void OnGetListByInfoCallBack(int status, List<UserInfo> list) {

			if (status == 1) {

				nums = list.size();
				
				if (nums > 0) {
					handler.theInfoFragment.syncEndTime = list.get(nums - 1).updatetime;
				}
				
				if (nums < handler.theInfoFragment.offset) {
					handler.theInfoFragment.isSyncAll = true;
				}
			}

			// Posted for every status, with what set to the status and obj a boxed 0, so the
			// fragment also hears of failures.
			handler.theInfoFragment.syncHandler.obtainMessage(status, 0).sendToTarget();
		}
	}
