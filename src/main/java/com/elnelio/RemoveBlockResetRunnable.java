package com.elnelio;

/**
 * Restores the remove-block button's normal background once the confirmation window ends.
 */
class RemoveBlockResetRunnable implements Runnable {

	final RemoveBlockClickListener listener;
	
	RemoveBlockResetRunnable(RemoveBlockClickListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void run() {
		
		listener.thisButton.setBackgroundResource(R.drawable.button_style);
	}

}
