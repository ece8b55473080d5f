/*
 * Reports the outcome of a Weibo share request with a toast for error, success or cancel. Only on
 * success does it also record the share through a new SyncHome, with type 2, name STARTUP and an
 * empty value. Errors and cancels send nothing to the server.
 */
package com.elnelio;

import android.os.Bundle;
import android.widget.Toast;

import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncHome;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

class StartUpActivity$StartUpFragment$3$3$1 implements WeiboAuthListener {
	final StartUpActivity$StartUpFragment$3$3 weiboListener;
	
	StartUpActivity$StartUpFragment$3$3$1(StartUpActivity$StartUpFragment$3$3 o) {
		weiboListener = o;
	}

	@Override
	public void onWeiboException(WeiboException e) {
		Toast.makeText(weiboListener.shareListener.fragment.getActivity(), "发送失败",
				Toast.LENGTH_LONG).show();
	}

	@Override
	public void onComplete(Bundle bundle) {
		Toast.makeText(weiboListener.shareListener.fragment.getActivity(), "发送成功",
				Toast.LENGTH_LONG).show();
		new SyncHome(Setting.homeURL, Setting.encoding,
				weiboListener.shareListener.fragment.getActivity())
				.shareTo(2, "STARTUP", "");
	}

	@Override
	public void onCancel() {
		Toast.makeText(weiboListener.shareListener.fragment.getActivity(), "取消发送",
				Toast.LENGTH_LONG).show();
	}
}
