/*
 * Closes the share dialog and calls share2weixin with 0; the timeline listener is the same except
 * that it passes 1.
 */
package com.elnelio;

import android.view.View;

class WeixinSessionShareListener implements View.OnClickListener{
	final PromotionDetailActivity$DetailFragment$3 shareDialog;
	WeixinSessionShareListener( PromotionDetailActivity$DetailFragment$3 shareDialog ) {
		this.shareDialog = shareDialog;		
	}
	
	@Override
	public void onClick(View v) {
		shareDialog.dialog.dismiss();
		shareDialog.share2weixin(0);
	}

}
