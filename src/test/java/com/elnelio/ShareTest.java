/*
 * Drives the share screens. post() writes a share in ShareActivity, optionally with generated PNG
 * photos returned as the picker's result, and returns the new share's id from the intent that
 * opens its detail. The tests then check the stored rows, the photo viewer, and liking, commenting
 * and deleting in ShareDetailActivity under different signed-in users. Before each test, the
 * service binding ShareActivity asks for is answered with a binder from an ElneLioService set up
 * by Robolectric.
 */
package com.elnelio;

import static com.elnelio.R.id.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.widget.GridView;

import com.elnelio.data.DBShare;
import com.elnelio.data.DBSharePhoto;
import com.elnelio.service.ElneLioService;
import com.elnelio.setting.Setting;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Share jobs, from ShareActivity and ShareDetailActivity. */
public class ShareTest extends ShareQABase {

	/** ShareActivity binds the service, which uploads the queued photos. */
	@Before
	public void service() {
		// The binder is registered for the service's component so that bindService there returns
		// it.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ElneLioService.class),
				Robolectric.setupService(ElneLioService.class).onBind(null));
	}

	/** Posts a share from ShareActivity with the text and photos; returns its id. */
	int post(String text, String... photos) throws Exception {
		// Opened without id or tab extras, which gives the compose screen.
		ShareActivity s = start(ShareActivity.class, new Intent(app, ShareActivity.class));
		if (photos.length > 0) {
			s.findViewById(sharenew_fragment_photobtn).performClick();
			Intent pick = forResult(s);
			// The photo picker is asked for at most 9 photos.
			assertEquals(9, pick.getIntExtra("maxnums", 0));
			ArrayList<String> paths = new ArrayList<>();
			for (String p : photos) {
				File f = new File(app.getCacheDir(), p);
				// A blank 40x30 PNG is written into the cache dir under each given name.
				Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(f));
				paths.add(f.getPath());
			}
			shadowOf(s).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("paths", paths));
			// The grid shows one cell per picked photo.
			assertEquals(photos.length, ((GridView) s.findViewById(sharenew_fragment_photos)).getCount());
		}
		type(s, sharenew_fragment_content, text, sharenew_fragment_okbtn);
		toast("成功发送简报");
		Intent detail = shadowOf(s).getNextStartedActivity();
		assertEquals(ShareDetailActivity.class.getName(), detail.getComponent().getClassName());
		close(s);
		// The "id" extra of the detail intent is the new share's id.
		return detail.getIntExtra("id", 0);
	}

	@Test
	public void postWithTextAndPhotos() throws Exception {
		signUp("甲", "13800000001");
		int id = post("今天天气很好", "1.png", "2.png");
		// the share is stored with its two photos, queued for the service's upload (or already sent)
		assertEquals("今天天气很好", new DBShare(Setting.getDB(app)).getInfoByPrimid(id).content);
		// Both photos are stored against the share.
		assertEquals(2, new DBSharePhoto(Setting.getDB(app)).getListBySharePrimid(id, 0, 9).size());
		// the detail shows them through SharePhotoAttachment; a tap opens the viewer
		ShareDetailActivity d = start(ShareDetailActivity.class, new Intent(app, ShareDetailActivity.class).putExtra("id", id));
		// Tapping the second photo slot opens the viewer with both paths, not only the tapped one.
		d.findViewById(attachment_layout_photo2).performClick();
		Intent viewer = shadowOf(d).getNextStartedActivity();
		assertEquals(ViewPhotoActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(2, viewer.getStringArrayListExtra("path").size());
	}

	@Test
	public void anEmptyShareIsRefused() throws Exception {
		signUp("甲", "13800000001");
		ShareActivity s = start(ShareActivity.class, new Intent(app, ShareActivity.class));
		type(s, sharenew_fragment_content, "  ", sharenew_fragment_okbtn);
		toast("请选择图片或编辑简报内容");
	}

	@Test
	public void likeCommentAndDeleteInDetail() throws Exception {
		// A signs up last and posts; B then likes and comments.
		int b = signUp("乙", "13800000002"), a = signUp("甲", "13800000001");
		int id = post("今天天气很好");
		use(b);
		ShareDetailActivity d = start(ShareDetailActivity.class, new Intent(app, ShareDetailActivity.class).putExtra("id", id));
		assertEquals("今天天气很好", text(d, sharedetail_fragment_detail));
		// The like tab is opened first; the icon then toggles, and three taps (+, -, +) leave one
		// like for the owner to see.
		d.findViewById(sharedetail_activity_like).performClick();
		for (String done : new String[] {"成功+赞", "成功-赞", "成功+赞"}) {
			d.findViewById(sharedetail_activity_likeicon).performClick();
			toast(done);
		}
		// A blank comment is sent first and only the real one's success is checked; the owner
		// later sees exactly one comment.
		type(d, sharedetail_fragment_content, " ", sharedetail_fragment_send);
		type(d, sharedetail_fragment_content, "赞！", sharedetail_fragment_send);
		toast("成功评论");
		close(d);

		// the owner sees the like and the comment, deletes the comment, then the share
		use(a);
		// Tab 2 opens the like list directly.
		d = start(ShareDetailActivity.class, new Intent(app, ShareDetailActivity.class).putExtra("id", id).putExtra("tab", 2));
		// Row 0 is B's like, and tapping it opens that user's profile.
		row(d, sharedetaillike_fragment_list, 0).performClick();
		assertEquals(ProfileActivity.class.getName(), started(d));
		// a second detail screen of the share, opened over it and closed, leaves it its own pages
		ActivityController<?> first = screens.get(screens.size() - 1);
		// Stopped, not closed, so the second detail screen runs while this one exists.
		first.pause().stop();
		ShareDetailActivity again = start(ShareDetailActivity.class, new Intent(app, ShareDetailActivity.class).putExtra("id", id).putExtra("tab", 2));
		assertEquals(1, count(again, sharedetailcomment_fragment_list));
		close(again);
		first.restart().resume();
		// The comment button moves the pager to page 1.
		d.findViewById(sharedetail_activity_comment).performClick();
		assertEquals(1, ((ViewPager) d.findViewById(sharedetail_activity_viewpager)).getCurrentItem());
		assertEquals(1, count(d, sharedetailcomment_fragment_list));
		longPress(row(d, sharedetailcomment_fragment_list, 0));
		dialogClick(sharedetailcomment_layer_delete);
		toast("成功删除评论");
		assertEquals(0, count(d, sharedetailcomment_fragment_list));
		// The first tap only shows the confirm hint; the second deletes the share and finishes the
		// screen.
		d.findViewById(sharedetail_activity_delete).performClick();
		toast("再按一次删除该简报");
		d.findViewById(sharedetail_activity_delete).performClick();
		toast("成功删除简报");
		assertTrue(d.isFinishing());
	}
}
