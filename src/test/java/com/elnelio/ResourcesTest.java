/*
 * Checks that resources load in Robolectric. Every layout file under src/main/res/layout is
 * inflated through an ActionBarActivity, and failures are collected so one run reports them all.
 * The emotion and tease lists built by Setting.init are checked to name drawables and raw
 * resources that exist.
 */
package com.elnelio;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.elnelio.data.Emotion;
import com.elnelio.data.TiaoXi;
import com.elnelio.setting.Setting;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
	/** Every layout under src/main/res inflates through an app-themed activity's inflater. */
	@Test
	public void everyLayoutInflates() {
		ActionBarActivity activity = Robolectric.buildActivity(ActionBarActivity.class).setup().get();
		LayoutInflater inflater = activity.getLayoutInflater();
		List<String> failed = new ArrayList<String>();
		String[] files = new File("src/main/res/layout").list();
		// The path is relative to the working directory; the size check stops an empty or wrong
		// directory from passing with nothing checked.
		assertTrue(files.length > 250);
		for (String file : files) {
			// The resource name is the file name without ".xml"; if no layout has that name,
			// getIdentifier returns 0, inflate throws, and the failure is recorded.
			String name = file.replace(".xml", "");
			int id = activity.getResources().getIdentifier(name, "layout", activity.getPackageName());
			try {
				// A parent is passed only for layout params; false keeps the view unattached.
				inflater.inflate(id, new FrameLayout(activity), false);
			} catch (RuntimeException e) {
				failed.add(name + ": " + e.getMessage());
			}
		}
		// Comparing with an empty list makes the failure message print every failed name and its
		// error.
		assertEquals(new ArrayList<String>(), failed);
	}

	/** The emotion and tease lists read from assets name drawables and raw files that exist. */
	@Test
	public void emotionsAndTeasesResolve() {
		Context ctx = RuntimeEnvironment.getApplication();
		Setting.init(ctx);
		List<Emotion> emotions = Setting.getEmotions();
		assertEquals(12, emotions.size());
		assertEquals("[微笑]", emotions.get(0).key);
		for (Emotion e : emotions) assertNotNull(e.key, BitmapFactory.decodeResource(ctx.getResources(), e.r));
		List<TiaoXi> teases = Setting.getTiaoXis();
		assertEquals(4, teases.size());
		for (TiaoXi t : teases) {
			// getIdentifier returns 0 when no raw resource has that name; the name itself is the
			// assertion message.
			assertTrue(t.ogg, ctx.getResources().getIdentifier(t.ogg, "raw", ctx.getPackageName()) != 0);
			assertTrue(t.gif, ctx.getResources().getIdentifier(t.gif, "raw", ctx.getPackageName()) != 0);
		}
	}
}
