package com.elnelio.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnelio.WelcomeActivity;
import com.elnelio.setting.Setting;
import com.elnelio.stub.server.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part of starting the app (not a test; run by stubs/host/start.sh): the stand-in server on
 * Setting's port, then the launcher intent to WelcomeActivity; each activity the app itself starts is
 * followed, and its name, the texts it shows and a PNG under target/screens/ are given out. No taps.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void launch() throws Exception {
		StubServer server = StubServer.start(Integer.getInteger("elnelio.port", 8360));
		Setting.homeURL = Setting.indexURL = server.url();
		File dir = new File("target/screens");
		dir.mkdirs();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Class<? extends Activity> next = WelcomeActivity.class;
		for (int i = 1; next != null && i <= 6; i++) {
			Activity activity = Robolectric.buildActivity(next, intent).setup().get();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
			View root = activity.getWindow().getDecorView();
			List<String> texts = new ArrayList<>();
			collect(root, texts);
			System.out.println("[app] " + i + ". " + next.getSimpleName() + ": " + String.join(" | ", texts));
			if (ShadowToast.getTextOfLatestToast() != null) System.out.println("[app]    toast: " + ShadowToast.getTextOfLatestToast());
			if (root.getWidth() > 0 && root.getHeight() > 0) {
				Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
				root.draw(new Canvas(bitmap));
				File png = new File(dir, i + "-" + next.getSimpleName() + ".png");
				try (FileOutputStream out = new FileOutputStream(png)) {
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				}
				System.out.println("[app]    screen: " + png.getPath());
			}
			intent = shadowOf(activity).getNextStartedActivity();
			next = null;
			if (intent != null && intent.getComponent() != null && intent.getComponent().getPackageName().equals(activity.getPackageName())) {
				next = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			} else if (intent != null) {
				System.out.println("[app]    leaves the app: " + intent);
			}
		}
		server.stop();
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) texts.add(text.toString().trim());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
		}
	}
}
