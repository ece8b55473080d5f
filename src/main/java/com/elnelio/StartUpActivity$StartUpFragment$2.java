/*
 * Handles the confirm button of a startup dialog. It closes the dialog, makes sure the database is
 * open and shows a toast. It then registers a download callback on the shared service before
 * asking the service to download the new version.
 */
package com.elnelio;

import android.app.Dialog;
import android.view.View;
import android.widget.Toast;

class StartUpActivity$StartUpFragment$2 implements View.OnClickListener{
	final StartUpActivity.StartUpFragment fragment;
	private final Dialog dialog;
	StartUpActivity$StartUpFragment$2(StartUpActivity.StartUpFragment fragment,
			Dialog dialog) {
		this.fragment = fragment;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// The dialog is closed first, so it does not stay on screen while the download starts.
		dialog.dismiss();
		StartUpActivity.initDB(fragment.getActivity());
		Toast.makeText(fragment.getActivity(), "正在启动下载...", Toast.LENGTH_LONG).show();
		// The listener goes first: the service answers at once when the file is already there.
		StartUpActivity.elneLioService.setOnDownloadNewVersionCallBack(new StartUpActivity$StartUpFragment$2$1(this));
		StartUpActivity.elneLioService.downloadNewVersion(false, true);
	}
}
