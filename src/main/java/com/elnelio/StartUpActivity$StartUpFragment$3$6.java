/*
 * Shares the configured title, description, home page, thumbnail and app name to QQ when its icon
 * is clicked, after closing the share menu. The request uses the same req_type 1 as the Qzone
 * share. It passes the image as a plain string and adds an app name.
 */
package com.elnelio;

import android.os.Bundle;
import android.view.View;

import com.elnelio.setting.Setting;
import com.tencent.tauth.Tencent;

class StartUpActivity$StartUpFragment$3$6 implements View.OnClickListener {
	final StartUpActivity$StartUpFragment$3 shareListener;
	private Tencent tencent = null;
	StartUpActivity$StartUpFragment$3$6(
			StartUpActivity$StartUpFragment$3 o) {
		shareListener = o;
	}
	@Override
	public void onClick(View v) {
		shareListener.dialog.dismiss();
		tencent = Tencent.createInstance(Setting.qqAppId, shareListener.fragment.getActivity());
		final Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", Setting.shareToTitle);
		params.putString("summary",
				Setting.shareToDescription);
		params.putString("targetUrl",
				Setting.shareToHomePage);
		params.putString("imageUrl",
				Setting.shareToThumb);
		params.putString("appName",
				Setting.shareToAppName);
		tencent.shareToQQ(shareListener.fragment.getActivity(), params,
				new StartUpActivity$StartUpFragment$3$6$1(this));
	}  		  		
}
