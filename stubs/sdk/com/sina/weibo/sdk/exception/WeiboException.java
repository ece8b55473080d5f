// Stand-in for the Weibo SDK: the failure handed to WeiboAuthListener.onWeiboException.
package com.sina.weibo.sdk.exception;

import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class WeiboException extends RuntimeException {
	public WeiboException(String message) {
		super(message);
	}

	/** Answers "Weibo not available" on a later message of the main looper. */
	public static void post(final WeiboAuthListener listener) {
		new Handler(Looper.getMainLooper()).post(() -> listener.onWeiboException(new WeiboException("Weibo not available")));
	}
}
