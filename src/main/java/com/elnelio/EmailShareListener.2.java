package com.elnelio;

import android.view.View;

class EmailShareListener implements View.OnClickListener{
	final ShareDialog shareDialog;
	EmailShareListener( ShareDialog shareDialog ) {
		this.shareDialog = shareDialog;		
	}
	
	@Override
	public void onClick(View v) {
		// Closes the share dialog, then hands off to share2Email.
		shareDialog.dialog.dismiss();
		shareDialog.share2Email();
	}
}
