/*
 * Restores the red background of the button saved in the logout listener's thisButton, two seconds
 * after that listener highlights it.
 */
package com.elnelio;

/** 复位退出按钮样式 */
class SysActivity$AccountFragment$2$1 implements Runnable {
	final SysActivity$AccountFragment$2 logoutListener;

	SysActivity$AccountFragment$2$1(SysActivity$AccountFragment$2 listener) {
		this.logoutListener = listener;
	}

	@Override
	public void run() {
		logoutListener.thisButton.setBackgroundResource(R.drawable.button_red_style);
	}
}
