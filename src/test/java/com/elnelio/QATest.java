/*
 * Drives the Q&A screens end to end under Robolectric: users are signed up, one is made current
 * with use(), and screens are started through the base class's controllers, with each step checked
 * by the toast it shows, the activity it starts or the rows its lists hold. ask() posts a question
 * and reads the new Q&A's id from the intent that opens its page, and later steps pass that id to
 * QAQuestionActivity. Several tests stop a screen while a second screen of the same class runs,
 * then restart the first and check it still has its own pages, because these screens share static
 * fields such as QAActivity.id.
 */
package com.elnelio;

import static com.elnelio.R.id.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncQA;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Q&A jobs, from QAActivity, QALibActivity and QAQuestionActivity. */
public class QATest extends ShareQABase {
	/** The signed-in user asks the owner on the ask page; returns the Q&A's id. */
	int ask(int owner, String text) throws Exception {
		// Tab 1 is the ask page, and the owner id picks the person asked.
		QAActivity qa = start(QAActivity.class, owner, 1);
		type(qa, qanew_fragment_content, text, qanew_fragment_okbtn);
		toast("成功提问");
		// A successful ask opens the new Q&A's page, so that intent's "id" extra is the id
		// returned below (0 if the extra were missing).
		Intent opened = shadowOf(qa).getNextStartedActivity();
		assertEquals(QAQuestionActivity.class.getName(), opened.getComponent().getClassName());
		// Closed before returning so no QAActivity is left holding the shared static fields when
		// the caller opens the next screen.
		close(qa);
		return opened.getIntExtra("id", 0);
	}

	/**
	 * A library question is favorited, unfavorited, then picked, and comes back to the ask page as
	 * the draft.
	 */
	@Test
	public void askWithALibraryQuestion() throws Exception {
		// A signs up after B, which leaves A as the user who asks B.
		int b = signUp("乙", "13800000002");
		signUp("甲", "13800000001");
		QAActivity qa = start(QAActivity.class, b, 1);
		qa.findViewById(qanew_fragment_morebtn).performClick();
		// The more button starts QALibActivity for a result, and the same intent is later used to
		// hand that result back to qa.
		Intent opened = forResult(qa);
		QALibActivity lib = start(QALibActivity.class, opened);
		// Long-pressing row 0 of the top list opens the menu dialog whose favorite item is then
		// clicked.
		longPress(row(lib, qalibtop_fragment_list, 0));
		dialogClick(qalibquestionfavoriteadd_layer_favorite);
		toast("成功收藏");
		lib.findViewById(qalib_activity_favorite).performClick();
		longPress(row(lib, qalibfavorite_fragment_list, 0));
		dialogClick(qalibquestionfavorite_layer_delete);
		toast("成功删除收藏");
		// Clicking a row picks that question as the library screen's result, which back() delivers
		// to qa.
		row(lib, qalibtop_fragment_list, 0).performClick();
		back(lib, opened, qa);
		// The draft now holds the text of the first top question in the library.
		assertEquals("你的身高和学历是？", text(qa, qanew_fragment_content));
		qa.findViewById(qanew_fragment_okbtn).performClick();
		toast("成功提问");
	}

	/**
	 * Only B exists when the screen opens, so B asks B and is refused; after A signs up, the same
	 * screen refuses content that is only a space.
	 */
	@Test
	public void askingOneselfOrNothingIsRefused() throws Exception {
		QAActivity qa = start(QAActivity.class, signUp("乙", "13800000002"), 1);
		type(qa, qanew_fragment_content, "你喜欢旅行吗？", qanew_fragment_okbtn);
		toast("不能向自己提问，请选择要提问的对象");
		signUp("甲", "13800000001");
		type(qa, qanew_fragment_content, " ", qanew_fragment_okbtn);
		toast("请编辑问题内容");
	}

	@Test
	public void aSecondOrRecreatedScreenKeepsItsOwnPages() throws Exception {
		int b = signUp("乙", "13800000002"), c = signUp("丙", "13800000003");
		signUp("甲", "13800000001");
		// Built here instead of through start() so the test keeps the controller for pause, stop,
		// restart and recreate; it is still added to screens for teardown.
		ActivityController<QAActivity> first = Robolectric.buildActivity(QAActivity.class, new Intent(app, QAActivity.class).putExtra("id", b).putExtra("tab", 1)).setup();
		screens.add(first);
		// Stopped, not closed, so a second QAActivity runs while this one still exists.
		first.pause().stop();
		QAActivity second = start(QAActivity.class, c, 1);
		type(second, qanew_fragment_content, "你喜欢旅行吗？", qanew_fragment_okbtn);
		toast("成功提问");
		close(second);
		first.restart().resume();
		// QAActivity.id is static, and the second screen set it to C; once resumed, the first must
		// restore B.
		assertEquals(b, QAActivity.id);
		// after a rotation, Back (once for the hint) still finds the draft typed on the ask page
		QAActivity qa = first.recreate().get();
		((TextView) qa.findViewById(qanew_fragment_content)).setText("你怎么看待异地恋？");
		// The same ACTION_DOWN event is passed straight to onKeyDown twice, without going through
		// view dispatch.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		qa.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		qa.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		toast("再按一次放弃提问");
	}

	@Test
	public void answerCommentLikeAndFollow() throws Exception {
		int b = signUp("乙", "13800000002"), c = signUp("丙", "13800000003"), a = signUp("甲", "13800000001");
		// The list id is kept in a local only to shorten the row() calls below.
		int id = ask(b, "你喜欢旅行吗？"), list = qaquestion_fragment_list;
		use(b);
		// Tab 0 of the question page is the dialogue: row 0 is the question and row 1 the owner's
		// answer.
		QAQuestionActivity q = start(QAQuestionActivity.class, id, 0);
		assertEquals("你喜欢旅行吗？", text(row(q, list, 0), qadialog_layout_content));
		type(q, qaquestion_fragment_message, "喜欢，尤其是海边", qaquestion_fragment_send);
		View answer = row(q, list, 1);
		assertEquals("喜欢，尤其是海边", text(answer, qadialogasked_layout_content));
		// The long press goes to the answer's content view, which carries the menu listener, not
		// to the whole row.
		longPress(answer.findViewById(qadialogasked_layout_content));
		dialogClick(qaquestionanswerasked_layer_delete);
		toast("成功删除");
		// After the delete only the question row is left.
		assertEquals(1, count(q, list));
		close(q);

		// C, neither the asker nor the owner, comments; the comment appears in the comment list of
		// the same screen.
		use(c);
		q = start(QAQuestionActivity.class, id, 0);
		type(q, qaquestion_fragment_message, "我也喜欢", qaquestion_fragment_send);
		assertEquals("我也喜欢", text(row(q, qaquestioncomment_fragment_list, 0), qaquestioncomment_layout_content));
		// a second screen of the Q&A, opened over it and closed, leaves it its own pages
		ActivityController<?> first = screens.get(screens.size() - 1);
		// The last controller in screens belongs to q, the page opened just above.
		first.pause().stop();
		// Tab 1 opens the comment page directly.
		QAQuestionActivity again = start(QAQuestionActivity.class, id, 1);
		assertEquals("我也喜欢", text(row(again, qaquestioncomment_fragment_list, 0), qaquestioncomment_layout_content));
		close(again);
		first.restart().resume();
		// The like tab is opened first, then the like icon adds the like.
		q.findViewById(qaquestion_activity_like).performClick();
		q.findViewById(qaquestion_activity_likeicon).performClick();
		toast("+赞");
		// row() waits until the like list's adapter has a row, so this call alone checks that the
		// like was listed.
		row(q, qaquestionlike_fragment_list, 0);
		q.findViewById(qaquestion_activity_users).performClick();
		q.findViewById(qaquestion_activity_follow).performClick();
		toast("成功关注");
		// Tapping a row of the users list opens that user's profile.
		row(q, qaquestionusers_fragment_list, 0).performClick();
		assertEquals(ProfileActivity.class.getName(), started(q));
		close(q);
		// C's own list (tab 0) holds the Q&A followed above; its long-press menu unfollows it.
		longPress(row(start(QAActivity.class, c, 0), qa_fragment_list, 0));
		dialogClick(qa_layer_unfollow);
		toast("成功取消关注");

		use(a); // the asker
		// The asker may delete C's comment on the Q&A.
		q = start(QAQuestionActivity.class, id, 1);
		longPress(row(q, qaquestioncomment_fragment_list, 0));
		dialogClick(qaquestioncomment_layer_delete);
		toast("成功删除评论");
		assertEquals(0, count(q, qaquestioncomment_fragment_list));
	}

	@Test
	public void listMenu() throws Exception {
		int b = signUp("乙", "13800000002"), a = signUp("甲", "13800000001");
		// Three questions give the list three rows to act on.
		ask(b, "你喜欢旅行吗？");
		ask(b, "你怎么看待异地恋？");
		ask(b, "你的理想型是？");
		QAActivity list = start(QAActivity.class, a, 0);
		int[] items = {qa_layer_top, qa_layer_favorite, qa_layer_deletemessage};
		String[] done = {"成功置顶问答", "成功收藏", "成功删除提醒"};
		for (int i = 0; i < items.length; i++) {
			// The first action (top) is applied to row 1, the others to row 0.
			longPress(row(list, qa_fragment_list, i == 0 ? 1 : 0));
			dialogClick(items[i]);
			toast(done[i]);
		}
		// The fragment is looked up to reach its questions data and its loadListHandler directly.
		QAActivity.QuestionFragment fragment = null;
		for (Fragment f : list.getSupportFragmentManager().getFragments())
			if (f instanceof QAActivity.QuestionFragment) fragment = (QAActivity.QuestionFragment) f;
		// a reload while the menu is open puts the other Q&A at the pressed position: the delete still takes the pressed one
		String pressed = text(row(list, qa_fragment_list, 1), qaquestion_layout_description);
		longPress(row(list, qa_fragment_list, 1));
		BlockingQueue<Integer> pinned = new LinkedBlockingQueue<>();
		// A separate SyncQA pins row 1's Q&A on the server, so the change happens while the
		// screen's menu is still open.
		SyncQA pin = new SyncQA(Setting.homeURL, Setting.encoding, app);
		pin.setOnTopCallBack((result, qaUser) -> pinned.add(result));
		pin.top(Integer.parseInt(fragment.questions.get(1).get("primid")));
		// await polls the queue until the callback's result arrives; 1 is success.
		assertEquals(1, (int) await(pinned::poll));
		// Calling the handler directly forces the reload the screen would make on its own.
		fragment.loadListHandler.handleMessage(new Message());
		// After the reload the pressed Q&A sits at row 0, and the other one now fills position 1.
		assertEquals(pressed, text(row(list, qa_fragment_list, 0), qaquestion_layout_description));
		// the delete's answer comes after the list was reloaded from the database, which no longer holds the row
		CountDownLatch answer = new CountDownLatch(1);
		// The server blocks before answering until the latch opens, which holds back the delete's
		// reply.
		server.beforeAnswer = () -> { try { answer.await(); } catch (InterruptedException e) { } };
		dialogClick(qa_layer_delete);
		// Runs what the delete click posted while the server is still blocked.
		shadowOf(Looper.getMainLooper()).idle();
		answer.countDown();
		while (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(10);
		// The reload runs ahead of that queued reply.
		fragment.loadListHandler.handleMessage(new Message());
		toast("成功删除问答");
		assertEquals(1, count(list, qa_fragment_list));
		// The surviving row differs from the pressed one, so the delete took the Q&A that was
		// pressed, not whichever one sat at its position.
		assertNotEquals(pressed, text(row(list, qa_fragment_list, 0), qaquestion_layout_description));
	}

	@Test
	public void reAskAndAskBack() throws Exception {
		int b = signUp("乙", "13800000002"), c = signUp("丙", "13800000003"), a = signUp("甲", "13800000001");
		ask(b, "你喜欢旅行吗？");
		// A puts the same question to C: long-press the asked line, 问, pick C
		QAActivity list = start(QAActivity.class, a, 0);
		// Clicking a row opens QAQuestionActivity for a result.
		row(list, qa_fragment_list, 0).performClick();
		Intent opened = forResult(list);
		QAQuestionActivity q = start(QAQuestionActivity.class, opened);
		// The menu with the ask item hangs on the question's content view.
		longPress(row(q, qaquestion_fragment_list, 0).findViewById(qadialog_layout_content));
		dialogClick(qaquestionanswer_layer_ask);
		Intent pick = forResult(q);
		assertEquals(FriendSelectorActivity.class.getName(), pick.getComponent().getClassName());
		// The friend selector's result carries C's id.
		shadowOf(q).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("id", c));
		// The question page's result switches the list screen to its ask page with C chosen and
		// the question as the draft.
		back(q, opened, list);
		assertEquals(c, QAActivity.id);
		assertEquals("你喜欢旅行吗？", text(list, qanew_fragment_content));
		list.findViewById(qanew_fragment_okbtn).performClick();
		toast("成功提问");
		// Both screens are closed before the user changes.
		close(q);
		close(list);

		// B, the owner, asks A back
		use(b);
		list = start(QAActivity.class, b, 0);
		row(list, qa_fragment_list, 0).performClick();
		opened = forResult(list);
		q = start(QAQuestionActivity.class, opened);
		// For the owner, B, the question button shows the ask-back label, and a click returns to
		// the list.
		assertEquals("反问", text(q, qaquestion_activity_question));
		q.findViewById(qaquestion_activity_question).performClick();
		back(q, opened, list);
		// Asking back targets A, who asked B.
		assertEquals(a, QAActivity.id);
		type(list, qanew_fragment_content, "你呢？", qanew_fragment_okbtn);
		toast("成功提问");
	}
}
