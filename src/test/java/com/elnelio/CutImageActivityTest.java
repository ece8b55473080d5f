package com.elnelio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The viewer's cut button: CutImageActivity crops the photo and the viewer hands the saved crop back. */
@RunWith(RobolectricTestRunner.class)
public class CutImageActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void cropComesBackToTheViewerAsASavedImage() throws Exception {
		File photo = new File(app.getCacheDir(), "big.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		ArrayList<String> paths = new ArrayList<String>(Arrays.asList("file://" + photo.getPath()));
		Intent view = new Intent(app, ViewPhotoActivity.class).putStringArrayListExtra("path", paths)
				.putStringArrayListExtra("thumb", paths).putStringArrayListExtra("name", new ArrayList<String>(Arrays.asList("")))
				.putExtra("iscut", 1);
		ViewPhotoActivity viewer = Robolectric.buildActivity(ViewPhotoActivity.class, view).setup().get();
		viewer.findViewById(R.id.viewphoto_fragment_cut).performClick();
		Intent cut = shadowOf(viewer).getNextStartedActivity();
		assertEquals(CutImageActivity.class.getName(), cut.getComponent().getClassName());

		CutImageActivity cutter = Robolectric.buildActivity(CutImageActivity.class, cut).setup().get();
		cutter.findViewById(R.id.cutimage_activity_ok).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(cutter).getResultCode());
		Bitmap crop = shadowOf(cutter).getResultIntent().getParcelableExtra("data");
		assertEquals(CutImageActivity.MAX_SIDE, Math.max(crop.getWidth(), crop.getHeight()));

		shadowOf(viewer).receiveResult(cut, Activity.RESULT_OK, shadowOf(cutter).getResultIntent());
		assertTrue(viewer.isFinishing());
		String saved = shadowOf(viewer).getResultIntent().getStringExtra("path");
		assertTrue(saved.endsWith(".png"));
		assertEquals(crop.getWidth(), BitmapFactory.decodeFile(saved).getWidth());
	}
}
