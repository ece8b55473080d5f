/*
 * Closes the share menu and posts an image-and-text share to Qzone, using the title, summary and
 * target link from Setting. The result is delivered to a QzoneShareCallback that has this listener
 * as owner.
 */
package com.elnelio;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.elnelio.setting.Setting;
import com.tencent.connect.share.QzoneShare;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;

class QzoneShareListener implements OnClickListener
{
	final CreditShareClickListener owner;
	
	private Tencent tencent = null;
	
	QzoneShareListener(CreditShareClickListener owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v)
	{
		owner.dialog.dismiss();
		// A new Tencent instance is created with the QQ app id on every click.
		tencent = Tencent.createInstance(Setting.qqAppId, owner.fragment.getActivity());
		Bundle params = new Bundle();
		params.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE, QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT);
		params.putString(QzoneShare.SHARE_TO_QQ_TITLE, Setting.shareToTitle);
		params.putString(QzoneShare.SHARE_TO_QQ_SUMMARY, Setting.shareToDescription);
		params.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL, Setting.shareToHomePage);
		
		// The Qzone image field takes a list of links; here the list holds just
		// Setting.shareToThumb, while QqShareListener passes that same value as a plain string.
		ArrayList<String> arrList = new ArrayList<String>();
		arrList.add(Setting.shareToThumb);
		params.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, arrList);
		tencent.shareToQzone(owner.fragment.getActivity(), params, new QzoneShareCallback(this));
	}
}
