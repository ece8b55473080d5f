// Stand-in for the QQ open SDK entry point. QQ is not reachable from here, so every share
// answers onError on the main looper, never onComplete.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Tencent {
	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		unavailable(listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		unavailable(listener);
	}

	private static void unavailable(final IUiListener listener) {
		new Handler(Looper.getMainLooper()).post(() -> listener.onError(new UiError(-1, "QQ not available", null)));
	}
}
