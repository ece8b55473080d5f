/*
 * Posts the current promotion as a text message to Weibo through the Weibo SDK. A click builds the
 * share API and auth info, then looks up the user's saved token in the settings database. A recent
 * token goes straight to share2Weibo; otherwise SSO authorization runs, and AuthListener saves the
 * new token before sharing. A successful send is recorded through SyncHome, while failures and
 * cancels only show a toast.
 */
package com.elnelio;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.elnelio.data.StaticParameters;
import com.elnelio.data.SysSetting;
import com.elnelio.lib.Functions;
import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncHome;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

class PromotionWeiboShareListener implements View.OnClickListener{
	final PromotionDetailActivity$DetailFragment$3 shareDialog;
	/**
	 * Set on each click and read later by share2Weibo, so share2Weibo can only run after onClick
	 * has assigned it.
	 */
	public IWeiboShareAPI  mWeiboShareAPI;
	private AuthInfo mAuthInfo = null;
	private Oauth2AccessToken mAccessToken = null;
	PromotionWeiboShareListener( PromotionDetailActivity$DetailFragment$3 shareDialog ) {
		this.shareDialog = shareDialog;
			
	}
	
	@Override
	public void onClick(View v) {
		shareDialog.dialog.dismiss();
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI( this.shareDialog.fragment.getActivity() , Setting.wbAppId );
		
		mWeiboShareAPI.registerApp();
		mAuthInfo = new AuthInfo( this.shareDialog.fragment.getActivity(), Setting.wbAppId,  "https://api.weibo.com/oauth2/default.html",
				              "email,direct_messages_read,direct_messages_write,"
		                       +"friendships_groups_read,friendships_groups_write,"
				              +"statuses_to_me_read,follow_app_official_microblog,"
		                       + "invitation_write");
		
		// initDB is called before every use of the static dbSysSetting, here and again in
		// AuthListener.
		PromotionDetailActivity.initDB( this.shareDialog.fragment.getActivity() );
		SysSetting wbToken = PromotionDetailActivity.dbSysSetting.getInfoArrByKey( Setting.userAccount.primid, StaticParameters.dataWeiboToken );
		
		// reuse a stored token for one day, otherwise authorize again
		if( !Functions.isStringEmpty( wbToken.val ) && System.currentTimeMillis() - Functions.getTimeByString(wbToken.createtime) < 86400000 ){
			share2Weibo( wbToken.val );
		}else{
			// The SsoHandler is kept in a static field of PromotionDetailActivity rather than in
			// this listener.
			PromotionDetailActivity.ssoHandler = new SsoHandler( this.shareDialog.fragment.getActivity() , mAuthInfo);
			PromotionDetailActivity.ssoHandler.authorize( new AuthListener() );
		}
		
	}// onClick
    /**
     * Handles the outcome of SSO authorization. On success it parses the token from the returned
     * Bundle, stores it in mAccessToken and the database, and shares with it at once.
     */
    class AuthListener implements WeiboAuthListener {
        @Override
        public void onComplete(Bundle values) {
			Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
			mAccessToken = accessToken;
			PromotionDetailActivity.initDB( shareDialog.fragment.getActivity() );
			// Saved before sharing, so the token is kept even if the share that follows fails.
			PromotionDetailActivity.dbSysSetting.set( Setting.userAccount.primid , StaticParameters.dataWeiboToken ,mAccessToken.getToken() );
			String token = mAccessToken.getToken();
			share2Weibo( token );
			
        }
  
        @Override
        public void onWeiboException(WeiboException e) {
        	Toast.makeText( shareDialog.fragment.getActivity() , "发送失败",  Toast.LENGTH_LONG).show();
        }
  
        @Override
        public void onCancel() {
        	Toast.makeText( shareDialog.fragment.getActivity() , "取消发送",  Toast.LENGTH_LONG).show();
        }
    }
	
    /**
     * Builds a text-only message from the promotion name and id, then sends it with the given
     * token and the AuthInfo made in onClick. The transaction id is the current time in
     * milliseconds.
     */
    private void share2Weibo( final String token ){
		WeiboMultiMessage  weiboMessage = new WeiboMultiMessage();
		TextObject textObject = new TextObject();
		textObject.text = "\u7695\u4fe1[promo-share.example]：团促爱情 [" + PromotionDetailActivity.promotion.name + "] http://www.promo-share.example/index.php?u=promotion&id=" + PromotionDetailActivity.id;
		weiboMessage.textObject = textObject;
		
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		request.transaction = String.valueOf( System.currentTimeMillis() );
		request.multiMessage =  weiboMessage;
		mWeiboShareAPI.sendRequest( shareDialog.fragment.getActivity() , request, mAuthInfo, token,  new WeiboAuthListener(){
			@Override
			public void onWeiboException(WeiboException arg0) {
				Toast.makeText( shareDialog.fragment.getActivity() ,"发送失败",  Toast.LENGTH_LONG).show();
			}

			@Override
			public void onComplete(Bundle bundle) {
				
				Toast.makeText( shareDialog.fragment.getActivity() ,"发送成功",  Toast.LENGTH_LONG).show();

				// Success is recorded with code 2 and the label "INITUSERINFO", not the
				// "PROMOTION" label the other share listeners send.
				new SyncHome( Setting.homeURL,  Setting.encoding,  shareDialog.fragment.getActivity() ).shareTo( 2, "INITUSERINFO", "" );
			
			}

			@Override
			public void onCancel() {
				Toast.makeText( shareDialog.fragment.getActivity() ,"取消发送",  Toast.LENGTH_LONG).show();
			}
			
		});
	}
}
