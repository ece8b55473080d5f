/*
 * Closes the share menu and sends a default-type QQ share whose title, summary, target link, image
 * link and app name are all read from Setting's static fields. The result is delivered to a
 * QqShareCallback built with this listener as owner.
 */
package com.elnelio;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.elnelio.setting.Setting;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.Tencent;

class QqShareListener implements OnClickListener
{
	final CreditShareClickListener owner;
	
	private Tencent tencent = null;
	
	QqShareListener(CreditShareClickListener owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v)
	{
		owner.dialog.dismiss();
		// A new Tencent instance is created with the QQ app id on every click and kept only in the
		// tencent field.
		tencent = Tencent.createInstance(Setting.qqAppId, owner.fragment.getActivity());
		Bundle params = new Bundle();
		params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
		params.putString(QQShare.SHARE_TO_QQ_TITLE, Setting.shareToTitle);
		params.putString(QQShare.SHARE_TO_QQ_SUMMARY, Setting.shareToDescription);
		params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, Setting.shareToHomePage);
		// QQ takes the image as a single link string, unlike QzoneShareListener, which wraps the
		// same value in a list.
		params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, Setting.shareToThumb);
		params.putString(QQShare.SHARE_TO_QQ_APP_NAME, Setting.shareToAppName);
		tencent.shareToQQ(owner.fragment.getActivity(), params, new QqShareCallback(this));
	}
}
