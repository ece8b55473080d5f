/*
 * Closes the share dialog and calls share2weixin with 1; this is its only difference from the
 * session listener, which passes 0.
 */
package com.elnelio;

import android.view.View;

class WeixinTimelineShareListener implements View.OnClickListener{
	final PromotionDetailActivity$DetailFragment$3 shareDialog;
	WeixinTimelineShareListener( PromotionDetailActivity$DetailFragment$3 shareDialog ) {
		this.shareDialog = shareDialog;
			
	}
	
	@Override
	public void onClick(View v) {
		shareDialog.dialog.dismiss();
		shareDialog.share2weixin(1);
	}
}
