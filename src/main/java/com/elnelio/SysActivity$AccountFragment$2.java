/*
 * Logs the user out only on a second tap within two seconds. The first tap warns, vibrates,
 * highlights the tapped button and schedules SysActivity$AccountFragment$2$1 to restore its red
 * style. The confirming tap stops both background services, cancels all of the app's status-bar
 * notifications, clears the stored login data and finishes the activity.
 */
package com.elnelio;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.elnelio.service.ElneLioService;
import com.elnelio.setting.Setting;

/** 退出账号监听器 */
class SysActivity$AccountFragment$2 implements View.OnClickListener {
	final SysActivity.AccountFragment fragment;
	/** 上次点击时间 */
	private long lastClickTime = 0;
	/** 上次点击的按钮 */
	Button thisButton = null;

	SysActivity$AccountFragment$2(SysActivity.AccountFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		if (System.currentTimeMillis() - lastClickTime > 2000) {
			Toast.makeText(fragment.getActivity(), "再按一次退出皕信", Toast.LENGTH_LONG).show();
			Vibrator vibrator = (Vibrator) fragment.getActivity().getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(100);
			lastClickTime = System.currentTimeMillis();
			// 按钮暂时变为选中样式，2秒后复位
			thisButton = (Button) v;
			thisButton.setBackgroundResource(R.drawable.button_select_style);
			// A no-argument Handler posts to the looper of the tapping thread. The 2000 ms delay
			// matches the confirmation window, so the highlight lasts exactly as long as a second
			// tap would count.
			new Handler().postDelayed(new SysActivity$AccountFragment$2$1(this), 2000);
		} else {
			// 停止后台服务
			fragment.getActivity().stopService(new Intent(fragment.getActivity(), ElneLioService.class));
			// This second stop names the service by action string and pins it to this app's own
			// package with setPackage, since Android rejects implicit service intents.
			fragment.getActivity().stopService(new Intent("com.elnelio.IElneLioIMService").setPackage(fragment.getActivity().getPackageName()));
			// 取消状态栏通知
			NotificationManager notificationManager = (NotificationManager) fragment.getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancelAll();
			// 清除已登录用户信息
			Setting.clearLoginData();
			// 结束页面
			fragment.getActivity().finish();
		}
	}
}
