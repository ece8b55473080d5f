/*
 * Shares the current promotion to QQ through the Tencent SDK. Each click builds a Bundle from the
 * static promotion, id and photo held by PromotionDetailActivity and opens the share. A completed
 * share is recorded through SyncHome; errors and cancels only show a toast.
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

class PromotionQqShareListener implements View.OnClickListener{
	final PromotionDetailActivity$DetailFragment$3 shareDialog;
	private Tencent  tencent = null;
	PromotionQqShareListener( PromotionDetailActivity$DetailFragment$3 shareDialog ) {
		this.shareDialog = shareDialog;
		this.tencent = null;
	}
	
	@Override
	public void onClick(View v) {
			shareDialog.dialog.dismiss();
			// A new Tencent instance is made on every click, so nothing from an earlier share is
			// reused.
			tencent = Tencent.createInstance( Setting.qqAppId,  this.shareDialog.fragment.getActivity()) ;
				
			Bundle bundle=new Bundle();
			bundle.putInt( "req_type" ,  
							1 );           
			bundle.putString( "title", Setting.shareToTitle );				//标题
			// The promotion name goes inside brackets after a fixed prefix.
			// PromotionDetailActivity.promotion must be set before a click, or this line throws a
			// NullPointerException.
			bundle.putString( "summary", "团促爱情["+ PromotionDetailActivity.promotion.name + "]");			//摘要
			bundle.putString( "targetUrl", "http://www.promo-share.example/index.php?u=promotion&id=" + PromotionDetailActivity.id );		//内容地址
			// QQ takes a single image URL string here, while the Qzone listener passes a list.
			bundle.putString( "imageUrl", PromotionDetailActivity.promotionPhoto.thumbpath );			//分享的图片URL
			bundle.putString( "appName", "\u7695\u4fe1");		
			tencent.shareToQQ( this.shareDialog.fragment.getActivity() , bundle,  new IUiListener(){
				@Override
				public void onError(UiError arg0) {
					Toast.makeText( shareDialog.fragment.getActivity() ,"发送失败", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onComplete(Object arg0) {
					// Only completion reaches the server, with code 5 and an empty address.
					new SyncHome( Setting.homeURL,  Setting.encoding,  shareDialog.fragment.getActivity() ).shareTo( 5, "PROMOTION", "" );
				}

				@Override
				public void onCancel() {
					Toast.makeText( shareDialog.fragment.getActivity() ,"取消发送", Toast.LENGTH_SHORT).show();
				}
				
			});
	}
}
