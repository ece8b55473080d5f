/*
 * Handles a tap on one cell of the title grid. It closes the dialog owned by the adapter's
 * dialogListener and stores the one-based position in Setting.userInfo.title. updateUserInfo is
 * called with that listener's fragment activity only when the title changes.
 */
package com.elnelio;

import android.view.View;
import android.view.View.OnClickListener;

import com.elnelio.setting.Setting;

class TitleItemClickListener implements OnClickListener {
	final TitleDialogListener.TitleAdapter adapter;
	private final int position;
	
	TitleItemClickListener(
		final TitleDialogListener.TitleAdapter adapter,
		final int position
	) {
		this.adapter = adapter;
		this.position = position;
	}
	
	@Override
	public void onClick(View v) {
		//Close dialog
		this.adapter.dialogListener.dialog.dismiss();
		//Update user info if changed
		if (Setting.userInfo.title != this.position + 1) {
			// Position 0 becomes title 1, and position 4 becomes 5.
			Setting.userInfo.title = this.position + 1;
			SettingActivity.InfoFragment.updateUserInfo(
				this.adapter.dialogListener.infoFragment.getActivity()
			);
		}
	}
}
