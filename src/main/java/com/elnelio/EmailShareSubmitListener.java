/*
 * Checks the address typed into the share dialog's email field. If it is valid, it asks the server
 * through SyncPromotion to email the current promotion to it. The result is then passed to the
 * fragment's ShareToEmailHandler.
 */
package com.elnelio;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.elnelio.PromotionDetailActivity.DetailFragment.ShareToEmailHandler;
import com.elnelio.lib.Functions;
import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncHome;
import com.elnelio.sync.SyncPromotion;

class EmailShareSubmitListener implements View.OnClickListener{
	String email = "";
	private final Dialog dialog;
	private final EditText emailEditText;
	final PromotionDetailActivity$DetailFragment$3 shareDialog;
	EmailShareSubmitListener( PromotionDetailActivity$DetailFragment$3 shareDialog, EditText emailEditText , Dialog dialog ) {
		this.shareDialog = shareDialog;
		this.emailEditText = emailEditText;
		this.dialog = dialog;
	}
	@Override
	public void onClick(View v) {
		// Trimmed, so an address with stray spaces can still pass, and a field holding only spaces
		// counts as empty.
		email = emailEditText.getText().toString().trim();
		// An empty field just closes the dialog with no request and no message. An invalid address
		// leaves the dialog open with a toast, so the user can correct it.
		if( Functions.isStringEmpty(email) ){
			dialog.dismiss();
		}else if( !Functions.isEmail(email) ){
			Toast.makeText( this.shareDialog.fragment.getActivity(), "分享到邮箱失败，请填写合法邮箱地址", Toast.LENGTH_SHORT).show();
		}else{
			dialog.dismiss();
			PromotionDetailActivity.progressBar.setVisibility(View.VISIBLE);
			
			final SyncPromotion sync = new SyncPromotion( Setting.homeURL, Setting.encoding, this.shareDialog.fragment.getActivity() );
			sync.shareToPromotionByEmail( PromotionDetailActivity.id, email );
			sync.setOnShareToPromotionByEmailCallBack( new SyncPromotion.ShareToPromotionByEmailBack(){
				private ShareToEmailHandler shareToEmailHandler = new ShareToEmailHandler( shareDialog.fragment );
				@Override
				public void OnShareToPromotionByEmailCallBack(int result) {
					// Only a result of 1 records the share, with code 7 and the address. Every
					// result, success or failure, is then sent to the handler as the message's
					// what value.
					if( result == 1 ) { new SyncHome( Setting.homeURL,  Setting.encoding,  shareDialog.fragment.getActivity() ).shareTo( 7, "PROMOTION", email  );	}
					
					this.shareToEmailHandler.obtainMessage( result ).sendToTarget();
				}
				
			});
		}
		
	}
	
}
