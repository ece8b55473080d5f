/*
 * Closes the share dialog, then calls its share2Email step. This listener keeps no state of its
 * own.
 */
package com.elnelio;

import android.view.View;

class PromotionEmailShareListener implements View.OnClickListener{
	final PromotionDetailActivity$DetailFragment$3 shareDialog;
	PromotionEmailShareListener( PromotionDetailActivity$DetailFragment$3 shareDialog ) {
		this.shareDialog = shareDialog;		
	}
	
	@Override
	public void onClick(View v) {
		shareDialog.dialog.dismiss();
		shareDialog.share2Email();
	}
}
