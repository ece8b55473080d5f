/*
 * Checks that DBSharePhoto keeps one row per uploaded photo however often the single and batch
 * insert paths repeat it, while every photo with primid 0 is kept.
 */
package com.elnelio.data;

import static org.junit.Assert.*;

import com.elnelio.setting.Setting;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBSharePhotoTest {
	/**
	 * Every photo built here belongs to share 3, so one list query sees all of them.
	 */
	private static SharePhoto photo(int primid, String path) {
		SharePhoto photo = new SharePhoto();
		photo.primid = primid;
		photo.shareprimid = 3;
		photo.path = path;
		return photo;
	}

	/** The feed sync and the upload's answer may both store an uploaded photo; queued photos (primid 0) all stay. */
	@Test
	public void uploadedPhotoIsListedOnce() {
		DBSharePhoto photos = new DBSharePhoto(Setting.getDB(RuntimeEnvironment.getApplication()));
		photos.newSharePhoto(photo(0, "a.jpg"));
		photos.newSharePhoto(photo(0, "b.jpg"));
		photos.newSharePhotos(Collections.singletonList(photo(5, "http://x/5.jpg")));
		photos.newSharePhoto(photo(5, "http://x/5.jpg"));
		photos.newSharePhotos(Collections.singletonList(photo(5, "http://x/5.jpg")));
		// Three rows result: the two queued photos and one row for primid 5 despite three inserts
		// of it.
		assertEquals(3, photos.getListBySharePrimid(3, 0, 9).size());
	}
}
