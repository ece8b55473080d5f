package com.elnelio;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncPlace;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The privacy screen's safe tab (ID info to friends) and place tab (my places). */
public class PrivacyActivityTest extends AppTest {

	private PrivacyActivity open(int tab) {
		return Robolectric.buildActivity(PrivacyActivity.class, new Intent(app, PrivacyActivity.class).putExtra("tab", tab)).setup().get();
	}

	/** J16: opening the ID info to friends works once; a second change within 24 h is refused. */
	@Test
	public void openIdInfoThenRefusedWithin24Hours() throws Exception {
		signUp("张三", "13800138000");
		PrivacyActivity a = open(2);
		for (String expected : new String[] {"设置成功，互相公开认证信息的好友可以互相查看认证信息", "设置失败，24小时只能设置一次，可更改时间："}) {
			a.findViewById(R.id.privacysafe_fragment_verifyinfo_outline).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.privacysafeisopenverify_layer_verifyinfotoggle).performClick();
			await(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith(expected));
		}
		assertEquals(1, Setting.userInfo.isopenverify);
		assertEquals("好友", ((TextView) a.findViewById(R.id.privacysafe_fragment_isopenverifyinfo)).getText().toString());
	}

	private static View row(ListView list, String name) {
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = (TextView) list.getChildAt(i).findViewById(R.id.privacyplace_layer_name);
			if (t != null && t.getText().toString().equals(name)) return list.getChildAt(i).findViewById(R.id.privacyplace_layer_outline);
		}
		return null;
	}

	/** J56: a place made default moves to the top, then it is deleted. */
	@Test
	public void makeDefaultThenDelete() throws Exception {
		signUp("张三", "13800138000");
		BlockingQueue<Integer> results = new LinkedBlockingQueue<>();
		for (String name : new String[] {"家", "公司"}) {
			SyncPlace place = new SyncPlace(Setting.homeURL, Setting.encoding, app);
			place.setOnSetPlaceCallBack((result, location) -> results.add(result));
			place.setPlace(0, name, "北京市朝阳区建国路1号", 39.9, 116.4, 1000, 0, "北京", "北京", "朝阳", 0, 1, "", "");
			assertEquals(1, (int) await(results::poll));
		}
		PrivacyActivity a = open(1);
		final ListView list = (ListView) a.findViewById(R.id.privacyplace_fragment_list);
		await(() -> list.getAdapter().getCount() == 3);
		assertEquals("家", ((java.util.Map<?, ?>) list.getAdapter().getItem(1)).get("name"));

		row(list, "公司").performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.privacyplaceoption_layer_top).performClick();
		await(() -> "公司".equals(((java.util.Map<?, ?>) list.getAdapter().getItem(1)).get("name")));

		row(list, "公司").performClick();
		Dialog options = ShadowDialog.getLatestDialog();
		options.findViewById(R.id.privacyplaceoption_layer_delete).performClick();
		await(() -> list.getAdapter().getCount() == 2);
		assertEquals("家", ((java.util.Map<?, ?>) list.getAdapter().getItem(1)).get("name"));
	}
}
