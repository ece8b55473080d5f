/*
 * Receives the outcome of the Weibo post sent by WeiboShareListener.share2Weibo and reaches the
 * fragment through owner.owner to show toasts.
 */
package com.elnelio;

import android.os.Bundle;
import android.widget.Toast;

import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncHome;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

class WeiboShareCallback implements WeiboAuthListener
{
	final WeiboShareListener owner;
	
	WeiboShareCallback(WeiboShareListener owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void onWeiboException(WeiboException arg0) {
		Toast.makeText(owner.owner.fragment.getActivity(), "发送失败", Toast.LENGTH_LONG).show();
	}

	@Override
	public void onComplete(Bundle bundle) {
		Toast.makeText(owner.owner.fragment.getActivity(), "发送成功", Toast.LENGTH_LONG).show();
		SyncHome sh = new SyncHome(Setting.homeURL, Setting.encoding, owner.owner.fragment.getActivity());
		// Only success is recorded, with code 2 and the name INITUSERINFO, following the same
		// scheme as the QQ (5) and Qzone (3) callbacks.
		sh.shareTo(2, "INITUSERINFO", "");
	}

	@Override
	public void onCancel() {
		Toast.makeText(owner.owner.fragment.getActivity(), "取消发送", Toast.LENGTH_LONG).show();
	}
}
