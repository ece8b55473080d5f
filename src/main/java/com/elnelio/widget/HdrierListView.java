package com.elnelio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The comment list nested inside a share row. A ListView inside another list is measured with an
 * unspecified height and would show one row only, so this one takes the full height of all its
 * rows and leaves the scrolling to the outer list.
 */
public class HdrierListView extends ListView {

	public HdrierListView(Context context) {
		super(context);
	}

	public HdrierListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HdrierListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The largest size a MeasureSpec holds, as AT_MOST: ListView then measures every row.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
