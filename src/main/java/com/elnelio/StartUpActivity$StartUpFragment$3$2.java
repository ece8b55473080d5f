/*
 * Closes the share menu and shares to WeChat with flag 1, which share2weixin sends to the timeline
 * scene.
 */
package com.elnelio;

import android.view.View;

class StartUpActivity$StartUpFragment$3$2 implements View.OnClickListener {
	final StartUpActivity$StartUpFragment$3 shareListener;
	StartUpActivity$StartUpFragment$3$2(
			StartUpActivity$StartUpFragment$3 o) {
		shareListener = o;
	}

	@Override
	public void onClick(View v) {
		shareListener.dialog.dismiss();
		shareListener.share2weixin(1);
	}
}
