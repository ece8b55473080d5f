/*
 * Closes the share menu and opens the separate email dialog through share2Email, whose OK button
 * checks the address and sends the share.
 */
package com.elnelio;

import android.view.View;

class StartUpActivity$StartUpFragment$3$8 implements View.OnClickListener {
	final StartUpActivity$StartUpFragment$3 shareListener;
	StartUpActivity$StartUpFragment$3$8(
			StartUpActivity$StartUpFragment$3 o) {
		shareListener = o;
	}
	@Override
	public void onClick(View v) {
		shareListener.dialog.dismiss();
		shareListener.share2Email();
	}  		  		
}
