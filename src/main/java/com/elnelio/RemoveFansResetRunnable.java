package com.elnelio;

/**
 * Restores the delete-fan button's red background once the confirmation window ends.
 */
class RemoveFansResetRunnable implements Runnable {
	
	final RemoveFansClickListener listener;
	
	RemoveFansResetRunnable(RemoveFansClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		
		listener.thisButton.setBackgroundResource(R.drawable.button_red_style);
	}

}
