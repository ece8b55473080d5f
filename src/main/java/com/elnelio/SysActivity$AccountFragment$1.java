/*
 * Copies the logged-in account's primid to the clipboard only on a second tap within two seconds
 * of the first. The first tap only shows a hint toast, vibrates briefly and records its time in
 * lastClickTime.
 */
package com.elnelio;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.widget.Toast;

import com.elnelio.lib.Functions;
import com.elnelio.setting.Setting;

/** 复制皕信账号监听器 */
class SysActivity$AccountFragment$1 implements View.OnClickListener {
	final SysActivity.AccountFragment fragment;
	/** 上次点击时间 */
	private long lastClickTime = 0;

	SysActivity$AccountFragment$1(SysActivity.AccountFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		// lastClickTime starts at 0, so the very first tap always lands here. For example, taps at
		// t and t+1500 ms copy, while taps at t and t+2500 ms only warn again.
		if (System.currentTimeMillis() - lastClickTime > 2000) {
			Toast.makeText(fragment.getActivity(), "再按一次复制皕信账号", Toast.LENGTH_LONG).show();
			Vibrator vibrator = (Vibrator) fragment.getActivity().getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(100);
			lastClickTime = System.currentTimeMillis();
		} else {
			Functions.copyToClipboard(fragment.getActivity(), String.valueOf(Setting.userAccount.primid));
			Toast.makeText(fragment.getActivity(), "皕信账号成功复制", Toast.LENGTH_LONG).show();
		}
	}
}
