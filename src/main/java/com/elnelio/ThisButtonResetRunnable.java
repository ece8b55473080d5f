package com.elnelio;

/**
 * Puts the listener's armed button back to the red background.
 */
class ThisButtonResetRunnable implements Runnable {
	
	final ProfileActivity$AboutFragment$8 listener;

	ThisButtonResetRunnable(ProfileActivity$AboutFragment$8 listener) {
		this.listener = listener;
	}
	
	@Override
	public void run() {
		
		listener.thisButton.setBackgroundResource(R.drawable.button_red_style);
	}

}
