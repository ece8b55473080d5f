/*
 * Closes the share dialog and opens the device's messaging app with a prefilled text linking to
 * the current promotion.
 */
package com.elnelio;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

class PromotionSmsShareListener implements View.OnClickListener{
	final PromotionDetailActivity$DetailFragment$3 shareDialog;
	PromotionSmsShareListener( PromotionDetailActivity$DetailFragment$3 shareDialog ) {
		this.shareDialog = shareDialog;		
	}
	
	@Override
	public void onClick(View v) {
		shareDialog.dialog.dismiss();
		// The smsto: URI carries no number, so the user picks the recipient in the messaging app;
		// the text travels in the sms_body extra.
		Intent intent = new Intent( Intent.ACTION_SENDTO, Uri.parse("smsto:") );
		intent.putExtra( "sms_body", "你好，\u7695\u4fe1团促爱情  http://www.promo-share.example/index.php?u=promotion&id=" + PromotionDetailActivity.id );
		try {
			this.shareDialog.fragment.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// No messaging app on this device; nothing to share with.
		}
	}
}
