package com.elnelio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Screens of the share and Q&A tests, with their lists, dialogs and toasts. */
public abstract class ShareQABase extends AppTest {
	/** Their screens share static fields: a screen is closed before another opens, unless it is stopped. */
	final List<ActivityController<?>> screens = new ArrayList<>();

	<T extends Activity> T start(Class<T> c, Intent i) {
		screens.add(Robolectric.buildActivity(c, i).setup());
		return c.cast(screens.get(screens.size() - 1).get());
	}

	<T extends Activity> T start(Class<T> c, int id, int tab) {
		return start(c, new Intent(app, c).putExtra("id", id).putExtra("tab", tab));
	}

	void close(Activity a) {
		screens.removeIf(c -> c.get() == a && c.destroy() != null);
	}

	@After
	public void closeAll() {
		for (ActivityController<?> c : screens) c.destroy();
	}

	/** Row i of a list, drawn by its adapter once the list has it. */
	static View row(Activity a, int list, int i) throws Exception {
		ListView l = a.findViewById(list);
		await(() -> l.getAdapter().getCount() > i);
		return l.getAdapter().getView(i, null, l);
	}

	static int count(Activity a, int list) {
		return ((ListView) a.findViewById(list)).getAdapter().getCount();
	}

	static String text(Object v, int id) {
		View view = v instanceof Activity ? ((Activity) v).getWindow().getDecorView() : (View) v;
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static Intent forResult(Activity a) {
		return shadowOf(a).getNextStartedActivityForResult().intent;
	}

	/** The screen opened by the intent returns to the one that opened it. */
	static void back(Activity from, Intent opened, Activity to) {
		shadowOf(to).receiveResult(opened, Activity.RESULT_OK, shadowOf(from).getResultIntent());
	}

	static String started(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	/** As the view's listener takes it (the row is not attached, so no context menu). */
	static void longPress(View v) {
		shadowOf(v).getOnLongClickListener().onLongClick(v);
	}

	static void dialogClick(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	static void type(Activity a, int edit, String text, int send) {
		((TextView) a.findViewById(edit)).setText(text);
		a.findViewById(send).performClick();
	}
}
