package com.elnelio.lib;

import android.content.Context;

public class DisplayUtil {

	/** dp to px with the display density, rounded. */
	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
