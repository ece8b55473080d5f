/*
 * Receives the result of a Qzone share started by QzoneShareListener and reaches the fragment
 * through owner.owner to show toasts or report the share.
 */
package com.elnelio;

import android.widget.Toast;

import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncHome;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

class QzoneShareCallback implements IUiListener
{
	final QzoneShareListener owner;
	
	QzoneShareCallback(QzoneShareListener owner)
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
		// Success is reported with code 3 and the name INITUSERINFO, next to 5 for QQ and 2 for
		// Weibo; error and cancel only show toasts.
		sh.shareTo(3, "INITUSERINFO", "");
	}
	
	@Override
	public void onCancel()
	{
		Toast.makeText(owner.owner.fragment.getActivity(), "取消发送", Toast.LENGTH_SHORT).show();
	}
}
