/*
 * Base for the screen tests: one user is signed up before each test, a single activity is opened
 * with a "tab" extra through a Robolectric controller and torn down after the test, and static
 * helpers find views in an activity, dialog or view, type and read text, and read the latest
 * dialog and toast.
 */
package com.elnelio;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Opens a screen for a signed-up user and drives its views; the job tests of the settings screens extend it. */
public abstract class ScreenTest extends AppTest {
	/**
	 * Holds only the most recent open(), and close() tears down just that one.
	 */
	private ActivityController<?> opened;

	@Before
	public void signedUp() throws Exception {
		signUp("张三", "13800138000");
	}

	protected <T extends Activity> T open(Class<T> screen, int tab) {
		ActivityController<T> c = Robolectric.buildActivity(screen, new Intent(app, screen).putExtra("tab", tab)).setup();
		opened = c;
		return c.get();
	}

	@After
	public void close() {
		if (opened != null) opened.pause().stop().destroy();
	}

	static View v(Object in, int id) {
		// Dispatches on the runtime type; anything that is neither a Dialog nor a View is cast to
		// Activity.
		return in instanceof Dialog ? ((Dialog) in).findViewById(id) : in instanceof View ? ((View) in).findViewById(id) : ((Activity) in).findViewById(id);
	}

	static void click(Object in, int id) {
		v(in, id).performClick();
	}

	static void type(Object in, int id, String text) {
		((TextView) v(in, id)).setText(text);
	}

	static String text(Object in, int id) {
		return ((TextView) v(in, id)).getText().toString();
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static void awaitToast(String start) throws Exception {
		// toast() is null until a toast has been shown, hence the null check before startsWith.
		await(() -> toast() != null && toast().startsWith(start));
	}

	/** The laid-out row whose view of that id shows the text. */
	static View row(ListView list, int id, String text) {
		// Measuring and laying out at a fixed 480x800 makes the ListView create child views; only
		// rows that fit are searched, and null means none matched.
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		for (int i = 0; i < list.getChildCount(); i++)
			if (v(list.getChildAt(i), id) != null && text(list.getChildAt(i), id).equals(text)) return list.getChildAt(i);
		return null;
	}
}
