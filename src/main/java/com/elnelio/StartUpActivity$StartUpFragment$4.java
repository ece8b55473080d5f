package com.elnelio;

import android.view.View;

import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncIndex;

/**
 * Version row: asks the server for its latest version, which SyncIndex stores in the version
 * table, and lets CheckNewVersionHandler compare it with the installed one.
 */
class StartUpActivity$StartUpFragment$4 implements View.OnClickListener {
	final StartUpActivity.StartUpFragment fragment;
	StartUpActivity.StartUpFragment.CheckNewVersionHandler checkNewVersionHandler = null;

	StartUpActivity$StartUpFragment$4(StartUpActivity.StartUpFragment fragment) {
		this.fragment = fragment;
		checkNewVersionHandler = new StartUpActivity.StartUpFragment.CheckNewVersionHandler(fragment);
	}

	@Override
	public void onClick(View v) {
		StartUpActivity.progressBar.setVisibility(View.VISIBLE);
		StartUpActivity.initDB(fragment.getActivity());
		SyncIndex syncIndex = new SyncIndex(Setting.indexURL, Setting.encoding, fragment.getActivity());
		syncIndex.setGetLatestVersionCallBack(new StartUpActivity$StartUpFragment$4$1(this));
		syncIndex.getLatestVersion();
	}
}
