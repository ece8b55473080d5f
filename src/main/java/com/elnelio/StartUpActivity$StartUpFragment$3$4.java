/*
 * Shares the configured title, description, home page and thumbnail to Qzone when its icon is
 * clicked. It closes the share menu, creates a Tencent instance for the configured QQ app id and
 * fills the parameter bundle. The outcome of the share goes to the Qzone result listener.
 */
package com.elnelio;

import android.os.Bundle;
import android.view.View;

import com.elnelio.setting.Setting;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;

class StartUpActivity$StartUpFragment$3$4 implements View.OnClickListener {
	final StartUpActivity$StartUpFragment$3 shareListener;
	private Tencent tencent = null;

	StartUpActivity$StartUpFragment$3$4(
			StartUpActivity$StartUpFragment$3 o) {
		shareListener = o;
	}

	@Override
	public void onClick(View v) {
		shareListener.dialog.dismiss();
		tencent = Tencent.createInstance(Setting.qqAppId,
				shareListener.fragment.getActivity());
		final Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", Setting.shareToTitle);
		params.putString("summary",
				Setting.shareToDescription);
		params.putString("targetUrl",
				Setting.shareToHomePage);
		// The image goes in as a one-element list, unlike the QQ share, which sends a single
		// string under the same key.
		ArrayList<String> imageUrls = new ArrayList<String>();
		imageUrls.add(Setting.shareToThumb);
		params.putStringArrayList("imageUrl", imageUrls);
		tencent.shareToQzone(shareListener.fragment.getActivity(), params,
				new StartUpActivity$StartUpFragment$3$4$1(this));
	}
}
