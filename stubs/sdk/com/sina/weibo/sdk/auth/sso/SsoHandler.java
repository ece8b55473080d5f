// Stand-in for the Weibo SDK's sign-in. Weibo is not reachable from here: authorize answers
// onWeiboException on the main looper, never onComplete, and no activity result follows.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {
	public SsoHandler(Activity activity) {
	}

	public SsoHandler(Activity activity, AuthInfo authInfo) {
	}

	public void authorize(WeiboAuthListener listener) {
		WeiboException.post(listener);
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
