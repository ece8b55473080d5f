package com.elnelio;

/**
 * Restores the refuse button's red background once the confirmation window ends.
 */
class RefuseResetRunnable implements Runnable {
	
	final RefuseClickListener listener;
	
	RefuseResetRunnable(RefuseClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		
		listener.thisButton.setBackgroundResource(R.drawable.button_red_style);
	}

}
