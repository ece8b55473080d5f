/*
 * Receives the result of the first place-based list sync: it records the last item's updatetime as
 * the next cursor and marks the sync complete when fewer than offset rows return.
 */
package com.elnelio;

import com.elnelio.XActivity.PlaceFragment.InitHandler;
import com.elnelio.data.Location;
import com.elnelio.sync.SyncX;

import java.util.List;

class PlaceInitCallBack implements SyncX.GetListByPlaceCallBack{
		
	final InitHandler handler;
	private int nums = 0;
		
	PlaceInitCallBack(InitHandler handler){

		this.handler = handler;
	}

		public void OnGetListByPlaceCallBack(int status, List<Location> list) {

			if (status == 1) {

				nums = list.size();

				if (nums > 0) {
					handler.thePlaceFragment.syncEndTime = list.get(nums - 1).updatetime;
				}

				if (nums < handler.thePlaceFragment.offset) {
					handler.thePlaceFragment.isSyncAll = true;
				}
			}

			// Posted for every status, with what being the status and obj a boxed 0.
			handler.thePlaceFragment.syncHandler.obtainMessage(status, 0).sendToTarget();
		}
	}
