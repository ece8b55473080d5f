/*
 * Checks that HdrierListView, measured with an unbounded height the way a list nested in another
 * scrolling list is, reports the summed height of every row instead of one row's.
 */
package com.elnelio.widget;

import static org.junit.Assert.*;

import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HdrierListViewTest {
	@Test
	public void aNestedListTakesTheHeightOfAllItsRows() {
		HdrierListView listView = new HdrierListView(RuntimeEnvironment.getApplication());
		// Without dividers the expected height is exactly rows times row height; a divider would
		// add a gap between each pair of the four rows.
		listView.setDividerHeight(0);
		listView.setAdapter(new ArrayAdapter<String>(RuntimeEnvironment.getApplication(), 0, new String[] {"a", "b", "c", "d"}) {
			@Override
			public View getView(int position, View convertView, android.view.ViewGroup parent) {
				TextView row = new TextView(getContext());
				// Each row is fixed at 30 px tall, so four rows give 4 × 30 = 120.
				row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 30));
				return row;
			}
		});
		// An outer list measures its rows' children with no height limit.
		listView.measure(MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		assertEquals(4 * 30, listView.getMeasuredHeight());
	}
}
