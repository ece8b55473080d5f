/*
 * Exercises DBIMDialog on the app database under Robolectric. One test walks a single dialog's
 * newnums and nums through receive, delete, mark-read and clear calls; the other checks how a
 * user's dialog list is ordered and paged. Rows are created with newIMDialog and read straight
 * back, so every assertion relies on each insert or update being visible to the next query.
 */
package com.elnelio.data;

import static org.junit.Assert.*;

import com.elnelio.setting.Setting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBIMDialogTest {
	@Test
	public void unreadCountsFollowReceiveMarkReadAndClear() {
		DBIMDialog dbIMDialog = new DBIMDialog(Setting.getDB(RuntimeEnvironment.getApplication()));
		IMDialog dialog = new IMDialog();
		dialog.userprimid = 7;
		dialog.parentid = 9;
		dialog.app = 1;
		int primid = dbIMDialog.newIMDialog(dialog);
		// Changing only the last argument from 1 to 0 finds no row, and the miss comes back as a
		// dialog whose primid is 0 rather than as null.
		assertEquals(primid, dbIMDialog.getInfoArr(7, 1, 9, 1).primid);
		assertEquals(0, dbIMDialog.getInfoArr(7, 1, 9, 0).primid);

		// two messages received, as the IM service counts them
		dbIMDialog.updateNumsByPrimid(primid, 1, 1, "2024-01-01 10:00:00");
		// Two receives of one message each leave newnums and nums at 2, and updatetime holds the
		// later of the two time strings.
		dbIMDialog.updateNumsByPrimid(primid, 1, 1, "2024-01-01 10:05:00");
		dialog = dbIMDialog.getInfoArrByPrimid(primid);
		assertEquals(2, dialog.newnums);
		assertEquals(2, dialog.nums);
		assertEquals("2024-01-01 10:05:00", dialog.updatetime);

		// a message deleted: updatetime stays
		dbIMDialog.updateNumsByPrimid(primid, 0, -1, "");
		assertEquals("2024-01-01 10:05:00", dbIMDialog.getInfoArrByPrimid(primid).updatetime);

		// Marking read zeroes only newnums; nums keeps the 1 left after the delete took it down
		// from 2.
		dbIMDialog.setEmptyNewNumsByPrimid(primid);
		dialog = dbIMDialog.getInfoArrByPrimid(primid);
		assertEquals(0, dialog.newnums);
		assertEquals(1, dialog.nums);

		dbIMDialog.updateNumsByPrimid(primid, 1, 1, "2024-01-01 10:10:00");
		// Clearing zeroes both counters but keeps the row, so the user's list still returns this
		// dialog.
		dbIMDialog.setEmptyNumsByPrimid(primid);
		dialog = dbIMDialog.getInfoArrByPrimid(primid);
		assertEquals(0, dialog.newnums);
		assertEquals(0, dialog.nums);
		assertEquals(1, dbIMDialog.getListByUserPrimid(7, 1, 0, 10, 1).size());

		dbIMDialog.deleteByPrimid(primid);
		// After the delete, the lookup by primid again yields an empty dialog with primid 0.
		assertEquals(0, dbIMDialog.getInfoArrByPrimid(primid).primid);
	}

	@Test
	public void listPutsPinnedThenNewestFirst() {
		DBIMDialog dbIMDialog = new DBIMDialog(Setting.getDB(RuntimeEnvironment.getApplication()));
		int[] ids = new int[3];
		for (int i = 0; i < 3; i++) {
			IMDialog dialog = new IMDialog();
			dialog.userprimid = 7;
			dialog.parentid = 20 + i;
			dialog.updatetime = "2024-01-0" + (i + 1) + " 00:00:00";
			ids[i] = dbIMDialog.newIMDialog(dialog);
		}
		// Pinning ids[0] puts it first although its updatetime is the oldest; the other two follow
		// newest first, ids[2] then ids[1].
		dbIMDialog.defaultDialog(ids[0]);
		java.util.List<IMDialog> list = dbIMDialog.getListByUserPrimid(7, 1, 0, 10, 1);
		assertEquals(ids[0], list.get(0).primid);
		assertEquals(ids[2], list.get(1).primid);
		assertEquals(ids[1], list.get(2).primid);
		// Passing 1 and 1 where the earlier call passed 0 and 10 returns a single row, so those
		// two arguments bound the page.
		assertEquals(1, dbIMDialog.getListByUserPrimid(7, 1, 1, 1, 1).size());
	}
}
