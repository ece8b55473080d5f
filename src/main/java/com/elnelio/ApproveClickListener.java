package com.elnelio;

import static com.elnelio.ProfileActivity.id;
import static com.elnelio.ProfileActivity.progressBar;

import android.view.View;
import android.view.View.OnClickListener;

import com.elnelio.ProfileActivity.AboutFragment;
import com.elnelio.ProfileActivity.AboutFragment.ApproveHandler;
import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncFans;

/**
 * Approving takes a single tap, unlike refusing, which needs a confirming second tap.
 */
class ApproveClickListener implements OnClickListener {
	
	final AboutFragment fragment;
	
	ApproveClickListener(AboutFragment fragment) {
		this.fragment = fragment;
		// One handler per listener, used by every callback this listener creates.
		approveHandler = new ApproveHandler(this.fragment);
	}

	ApproveHandler approveHandler;

	@Override
	public void onClick(View v) {

		progressBar.setVisibility(View.VISIBLE);
		// Disabled so no second approve, ignore or refuse starts while this one is pending.
		fragment.approveButton.setEnabled(false);
		fragment.ignoreButton.setEnabled(false);
		fragment.refuseButton.setEnabled(false);

		SyncFans syncFans = new SyncFans(Setting.homeURL, Setting.encoding, fragment.getActivity());
		syncFans.approve(Setting.userAccount.primid, id);
		syncFans.setOnApproveCallBack(new ApproveCallback(this));
		
	}
	
}
