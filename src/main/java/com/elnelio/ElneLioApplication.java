package com.elnelio;

import android.app.Application;

import com.elnelio.setting.Setting;
import com.elnelio.sys.CrashHandler;

/**
 * Named in the manifest: sets up Setting (database, image loader, signed-in user) and the crash
 * log before any screen or service starts.
 */
public class ElneLioApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		CrashHandler.getInstance().init(this);
		Setting.init(this);
	}
}
