package com.elnelio;

/**
 * Restores the unfollow button's red background once the confirmation window ends.
 */
class UnFollowResetRunnable implements Runnable {

	final UnFollowClickListener listener;
	
	UnFollowResetRunnable(UnFollowClickListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void run() {
		
		listener.thisButton.setBackgroundResource(R.drawable.button_red_style);
	}

}
