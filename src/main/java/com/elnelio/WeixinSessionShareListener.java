package com.elnelio;

import android.view.View;

class WeixinSessionShareListener implements View.OnClickListener{
	final ShareDialog shareDialog;
	WeixinSessionShareListener( ShareDialog shareDialog ) {
		this.shareDialog = shareDialog;		
	}
	
	@Override
	public void onClick(View v) {
		shareDialog.dialog.dismiss();
		// Passes 0, while the timeline listener passes 1.
		shareDialog.share2weixin(0);
	}

}
