/*
 * Loads the next page of an info-filtered user list when scrolling stops near the end. On idle it
 * asks the fragment to load more rows and shows the shared progress bar. Then, unless the fragment
 * has synced everything, it requests another page from the server starting at the fragment's
 * syncEndTime. The callback advances that cursor and posts the status and the triggering row count
 * to syncHandler.
 */
package com.elnelio;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Toast;

import com.elnelio.XActivity.InfoFragment;
import com.elnelio.data.UserInfo;
import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncX;

import java.util.List;

	class InfoScrollListener implements OnScrollListener {
		
		final InfoFragment fragment;
		int countNums = 0;
		
		InfoScrollListener(InfoFragment fragment) {

			this.fragment = fragment;
		}

		public void onScrollStateChanged(AbsListView view, int scrollState) {

			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {

				// Fires when the last visible position is within two of the end: with 20 rows,
				// position 18 gives 20 >= 20 and loads, while position 17 gives 19 and does not.
				// The assignment also keeps the count in countNums.
				if (view.getLastVisiblePosition() + 2 >= (countNums = view.getCount())) {

					if (fragment.isNoMoreData) {
						
						Toast.makeText(fragment.getActivity(), "没有更多的X了", Toast.LENGTH_LONG).show();
						
					} else {

						// 加载更多项目
						fragment.loadListHandler.obtainMessage(countNums).sendToTarget();
						
						// 显示加载动画
						XActivity.progressBar.setVisibility(View.VISIBLE);

						if (!fragment.isSyncAll) {

							// Copied so the callback reports the row count from this scroll, even
							// if countNums changes before the reply arrives.
							final int triggerCount = countNums;
							SyncX syncX = new SyncX(Setting.homeURL, Setting.encoding,
									fragment.getActivity());

							syncX.getListByInfo(XActivity.gender,
									XActivity.userRequirement.minage,
									XActivity.userRequirement.maxage,
									XActivity.userRequirement.minheight,
									XActivity.userRequirement.maxheight, XActivity.byInfo ? XActivity.userRequirement.edu : 0,
											XActivity.byInfo ? XActivity.live : 0, XActivity.byInfo ? XActivity.userRequirement.marry : 0, "",
									fragment.syncEndTime, 0, fragment.offset, 50);

							syncX.setOnGetListByInfoCallBack(new SyncX.GetListByInfoCallBack() {

								private int nums = 0;

								public void OnGetListByInfoCallBack(int status, List<UserInfo> list) {

									if (status == 1) {

										nums = list.size();
										
										if (nums > 0) {
											fragment.syncEndTime = list.get(nums - 1).updatetime;
										}
										
										// Fewer rows than offset means the server has nothing
										// further: with offset 20 and 12 rows returned, later
										// scrolls skip the request.
										if (nums < fragment.offset) {
											fragment.isSyncAll = true;
										}
									}

									fragment.syncHandler.obtainMessage(status, triggerCount)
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
