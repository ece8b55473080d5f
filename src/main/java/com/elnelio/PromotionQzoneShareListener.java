/*
 * Shares the current promotion to Qzone through the Tencent SDK. It uses the same title, summary
 * and link as the QQ listener, taken from the static fields of PromotionDetailActivity. A
 * completed share is recorded through SyncHome; errors and cancels only show a toast.
 */
package com.elnelio;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncHome;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

class PromotionQzoneShareListener implements View.OnClickListener{
	final PromotionDetailActivity$DetailFragment$3 shareDialog;
	private Tencent  tencent 			= null;
	
	PromotionQzoneShareListener( PromotionDetailActivity$DetailFragment$3 shareDialog ) {
		this.shareDialog = shareDialog;
		this.tencent = null;
	}
	
	@Override
	public void onClick(View v) {
		shareDialog.dialog.dismiss();
		// A new Tencent instance is made on every click, so no earlier share state is reused.
		tencent = Tencent.createInstance( Setting.qqAppId, this.shareDialog.fragment.getActivity()) ;

		Bundle bundle = new Bundle(); 
				bundle.putInt( "req_type" ,  
								1 );           
				bundle.putString( "title", Setting.shareToTitle );				//标题
				bundle.putString( "summary", "团促爱情[" + 	PromotionDetailActivity.promotion.name + "]" 		);			//摘要
				bundle.putString( "targetUrl", "http://www.promo-share.example/index.php?u=promotion&id=" + PromotionDetailActivity.id );		//内容地址
				// Qzone expects imageUrl as a string list, so the single thumbnail path goes into
				// a one-element ArrayList.
				ArrayList<String>  imgUrl = new ArrayList<String>();
				imgUrl.add( PromotionDetailActivity.promotionPhoto.thumbpath  );
				bundle.putStringArrayList( "imageUrl", imgUrl);			//分享的图片URL
				tencent.shareToQzone( this.shareDialog.fragment.getActivity() , bundle,  new IUiListener(){
					@Override
					public void onError(UiError arg0) {
						Toast.makeText( shareDialog.fragment.getActivity() ,"发送失败", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onComplete(Object arg0) {
						// Completion is recorded with code 3, distinct from the 5 the QQ listener
						// sends, so the two channels can be told apart.
						new SyncHome( Setting.homeURL,  Setting.encoding,  shareDialog.fragment.getActivity() ).shareTo( 3, "PROMOTION", "" );
					}

					@Override
					public void onCancel() {
						Toast.makeText( shareDialog.fragment.getActivity() ,"取消发送", Toast.LENGTH_SHORT).show();
					}
					
				});
	}
}
