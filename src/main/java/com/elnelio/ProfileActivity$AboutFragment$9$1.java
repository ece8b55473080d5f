/*
 * Posted by the ignore click listener with a 2000 ms delay; it sets the button that listener
 * stored back to the red style.
 */
package com.elnelio;

/**
 * @Description: 恢复“忽略”按钮的背景
 * 
 */

class ProfileActivity$AboutFragment$9$1 implements Runnable {
	final ProfileActivity$AboutFragment$9 outer;

	ProfileActivity$AboutFragment$9$1(ProfileActivity$AboutFragment$9 outer) {
		this.outer = outer;
	}

	@Override
	public void run() {
		outer.thisButton.setBackgroundResource(R.drawable.button_red_style);
	}
}
