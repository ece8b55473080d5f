/*
 * Clears the image loader cache only on a second tap within two seconds; a first tap shows a
 * warning toast, vibrates and records the time.
 */
package com.elnelio;

import android.os.Vibrator;
import android.view.View;
import android.widget.Toast;

import com.elnelio.setting.Setting;

class SysActivity$EnvFragment$1 implements View.OnClickListener
{
	/**
	 * Starts at 0, so the very first tap is always more than 2000 ms after it and only warns.
	 */
	private long lastClickTime = 0L;
	final SysActivity.EnvFragment fragment;
	
	SysActivity$EnvFragment$1(SysActivity.EnvFragment fragment)
	{
		this.fragment = fragment;
	}
	
	public void onClick(View view)
	{
		// a second tap within two seconds confirms the cleanup
		if (System.currentTimeMillis() - this.lastClickTime > 2000L)
		{
			Toast.makeText(this.fragment.getActivity(), "再按一次清理皕信缓存", Toast.LENGTH_LONG).show();
			((Vibrator) this.fragment.getActivity().getSystemService("vibrator")).vibrate(100L);
			this.lastClickTime = System.currentTimeMillis();
			return;
		}
		SysActivity.progressBar.setVisibility(View.VISIBLE);
		Setting.clearImageLoaderCache();
		Toast.makeText(this.fragment.getActivity(), "成功清理皕信缓存", Toast.LENGTH_LONG).show();
		SysActivity.progressBar.setVisibility(View.GONE);
	}
}
