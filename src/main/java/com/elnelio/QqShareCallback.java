/*
 * Receives the result of a QQ share started by QqShareListener and reaches the fragment through
 * owner.owner to show toasts or report the share.
 */
package com.elnelio;

import android.widget.Toast;

import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncHome;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

class QqShareCallback implements IUiListener
{
	final QqShareListener owner;
	
	QqShareCallback(QqShareListener owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void onError(UiError arg0)
	{
		Toast.makeText(owner.owner.fragment.getActivity(), "发送失败", Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void onComplete(Object arg0) 
	{
		SyncHome sh = new SyncHome(Setting.homeURL, Setting.encoding, owner.owner.fragment.getActivity());
		// Success is reported with code 5 and the name INITUSERINFO, beside 3 for Qzone and 2 for
		// Weibo in the sibling callbacks; error and cancel only show toasts.
		sh.shareTo(5, "INITUSERINFO", "");
	}
	
	@Override
	public void onCancel()
	{
		Toast.makeText(owner.owner.fragment.getActivity(), "取消发送", Toast.LENGTH_SHORT).show();
	}
}
