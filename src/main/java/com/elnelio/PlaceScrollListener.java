/*
 * Loads the next page of a place-based user list when scrolling stops near the end. On idle it
 * asks the fragment to load more rows and shows the shared progress bar. Unless the fragment has
 * synced everything, it then requests more users around the current location, starting from
 * syncEndTime. The callback advances that cursor, sets isSyncAll when a short page returns, and
 * posts the status to syncHandler.
 */
package com.elnelio;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Toast;

import com.elnelio.XActivity.PlaceFragment;
import com.elnelio.data.Location;
import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncX;

import java.util.List;

	class PlaceScrollListener implements OnScrollListener {
		
		final PlaceFragment fragment;
		int countNums = 0;
		
		PlaceScrollListener(PlaceFragment fragment) {

			this.fragment = fragment;
		}

		public void onScrollStateChanged(AbsListView view, int scrollState) {

			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {

				// Fires when the last visible position is within two of the end: with 30 rows,
				// position 28 gives 30 >= 30 and loads. The assignment also stores the count in
				// countNums.
				if (view.getLastVisiblePosition() + 2 >= (countNums = view
						.getCount())) {

					if (fragment.isNoMoreData) {
						
						Toast.makeText(fragment.getActivity(), "没有更多的X了", Toast.LENGTH_LONG).show();
						
					} else {

						// 加载更多项目
						fragment.loadListHandler.obtainMessage(countNums).sendToTarget();
						
						// 显示加载动画
						XActivity.progressBar.setVisibility(View.VISIBLE);

						if (!fragment.isSyncAll) {

							SyncX syncX = new SyncX(Setting.homeURL, Setting.encoding,
									fragment.getActivity());

							// Age, height, education and marital filters go as 0 unless
							// byPlaceInfo is set, while latitude, longitude, radius and
							// placeGender always apply.
							syncX.getListByPlace(XActivity.location.latitude, XActivity.location.longitude,
									XActivity.location.radius, XActivity.placeGender,
									(XActivity.byPlaceInfo ? XActivity.placeUserRequirement.minage : 0),
									(XActivity.byPlaceInfo ? XActivity.placeUserRequirement.maxage : 0),
									(XActivity.byPlaceInfo ? XActivity.placeUserRequirement.minheight : 0),
									(XActivity.byPlaceInfo ? XActivity.placeUserRequirement.maxheight : 0),
									(XActivity.byPlaceInfo ? XActivity.placeUserRequirement.edu : 0),
									(XActivity.byPlaceInfo ? XActivity.placeUserRequirement.marry : 0),
									"",
									fragment.syncEndTime, 0, fragment.offset, 50);
							
							syncX.setOnGetListByPlaceCallBack(new SyncX.GetListByPlaceCallBack() {

								private int nums = 0;
								
								public void OnGetListByPlaceCallBack(int status,
										List<Location> list) {

									if (status == 1) {

										nums = list.size();
										
										if (nums > 0) {
											fragment.syncEndTime = list.get(nums - 1).updatetime;
										}
										
										if (nums < fragment.offset) {
											fragment.isSyncAll = true;
										}
									}

									// countNums is read when the reply arrives, so obj carries the
									// row count from the latest idle check.
									fragment.syncHandler.obtainMessage(status, countNums)
											.sendToTarget();
								}
							});						
						}							
					}
				}
			}
		}

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}

	}
