/*
 * Handles a tap on one city cell of the hometown dialog and moves through a three-level hierarchy
 * held by the HometownClickListener reached through owner.listener. The first and second taps
 * append the chosen name, replace cityList with the children of the tapped entry's primid and
 * refresh the adapter. The third tap closes the dialog and stores that entry's primid as the
 * hometown. position indexes the cityList that was current when the cell was bound.
 */
package com.elnelio;

import android.view.View;
import android.view.View.OnClickListener;

import com.elnelio.InitUserInfoActivity.BasicFragment;
import com.elnelio.data.DBCity;
import com.elnelio.setting.Setting;

class HometownCityClickListener implements OnClickListener {

	final HometownClickListener.CityAdapter owner;
	private final int position;

	HometownCityClickListener(HometownClickListener.CityAdapter adapter, int position) {
		this.owner = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View arg0) {
		// deep counts the taps since the dialog opened; HometownClickListener.onClick resets it to
		// 0.
		owner.listener.deep = owner.listener.deep + 1;
		owner.listener.liveString = owner.listener.liveString
				+ owner.listener.cityList.get(this.position).name;
		// The first two picks drill down a level; the third one completes the choice
		if (owner.listener.deep <= 2) {
			if (owner.listener.deep == 1) {
				owner.listener.titleString = "家乡 - "
						+ owner.listener.cityList.get(this.position).name;
			} else {
				if (owner.listener.deep == 2) {
					owner.listener.titleString = owner.listener.titleString
							+ owner.listener.cityList.get(this.position).name;
				}
			}
			// The tapped entry is read before cityList is replaced, so the child query uses the
			// primid of the city that was actually tapped.
			DBCity dbCity = new DBCity(Setting.getDB(owner.listener.fragment
					.getActivity()));
			owner.listener.cityList = dbCity
					.getInfoListByParentId(owner.listener.cityList
							.get(this.position).primid);
			owner.listener.cityAdapter.notifyDataSetChanged();
		} else {
			// The title goes back to its top-level text, and the shared setText at the end of the
			// method shows it.
			owner.listener.titleString = "家乡";
			owner.listener.fragment.liveTextView
					.setText(owner.listener.liveString);
			owner.listener.dialog.dismiss();
			// The update call happens only when the chosen primid differs from the stored
			// hometown.
			if (owner.listener.cityList.get(this.position).primid != Setting.userInfo.hometown) {
				Setting.userInfo.hometown = owner.listener.cityList
						.get(this.position).primid;
				BasicFragment.updateUserInfo(owner.listener.fragment
						.getActivity());
			}
		}
		owner.listener.titleTextView.setText(owner.listener.titleString);
	}

}
