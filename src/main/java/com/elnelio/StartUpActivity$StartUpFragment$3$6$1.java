/*
 * Receives the outcome of a QQ share. Error and cancel show a short toast. Completion shows no
 * toast and records the share through a new SyncHome, with type 5, name STARTUP and an empty
 * value.
 */
package com.elnelio;

import android.widget.Toast;

import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncHome;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

class StartUpActivity$StartUpFragment$3$6$1 implements IUiListener {
	final StartUpActivity$StartUpFragment$3$6 qqListener;
	
	StartUpActivity$StartUpFragment$3$6$1(StartUpActivity$StartUpFragment$3$6 o) {
		qqListener = o;
	}

	@Override
	public void onError(UiError error) {
		Toast.makeText(qqListener.shareListener.fragment.getActivity(), "发送失败",
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onComplete(Object response) {
		new SyncHome(Setting.homeURL, Setting.encoding,
				qqListener.shareListener.fragment.getActivity()).shareTo(5,
				"STARTUP", "");
	}

	@Override
	public void onCancel() {
		Toast.makeText(qqListener.shareListener.fragment.getActivity(), "取消发送",
				Toast.LENGTH_SHORT).show();
	}
}
