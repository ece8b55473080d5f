/*
 * Shares Setting.shareToContent as a Weibo text post, after first deciding whether a saved access
 * token can be reused. onClick dismisses the share menu, creates and registers weiboShareAPI and
 * builds authInfo. It then reads the token stored for the current primid under
 * StaticParameters.dataWeiboToken. A usable token goes straight to share2Weibo; otherwise SSO
 * authorization runs and AuthListener saves the new token before calling share2Weibo. Both paths
 * need the weiboShareAPI and authInfo set in onClick.
 */
package com.elnelio;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.elnelio.data.StaticParameters;
import com.elnelio.data.SysSetting;
import com.elnelio.lib.Functions;
import com.elnelio.setting.Setting;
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

class WeiboShareListener implements OnClickListener
{
	final CreditShareClickListener owner;
	/**
	 * Set again on each click; share2Weibo needs it created before it runs.
	 */
	public IWeiboShareAPI weiboShareAPI;
	
	private AuthInfo authInfo = null;
    /**
     * Filled only by AuthListener after a successful authorization; the reuse path passes the
     * saved string instead.
     */
    private Oauth2AccessToken accessToken = null;
    
    WeiboShareListener(CreditShareClickListener owner)
    {
    	this.owner = owner;
    }
    
	@Override
	public void onClick(View v)
	{
		this.owner.dialog.dismiss();
		
		weiboShareAPI = WeiboShareSDK.createWeiboAPI(owner.fragment.getActivity(), Setting.wbAppId);
		weiboShareAPI.registerApp();
		
		// 授权信息
        this.authInfo = new AuthInfo(owner.fragment.getActivity(), Setting.wbAppId, "https://api.weibo.com/oauth2/default.html", 
        		"email,direct_messages_read,direct_messages_write," + 
          						"friendships_groups_read,friendships_groups_write," +
          						"statuses_to_me_read,follow_app_official_microblog," + 
          						"invitation_write");
        
        // initDB runs before the static dbSysSetting is queried, and AuthListener repeats the call
        // before it writes.
        InitUserInfoActivity.initDB(owner.fragment.getActivity());
    	SysSetting sysSetting = InitUserInfoActivity.dbSysSetting.getInfoArrByKey(Setting.userAccount.primid, StaticParameters.dataWeiboToken);
    	// 保存的令牌为空或已超过一天时重新授权
    	if(Functions.isStringEmpty(sysSetting.val) ||
    		System.currentTimeMillis() - Functions.getTimeByString(sysSetting.createtime) >= 86400000L)
    	{
	        // Reached when the saved token is empty or at least 86400000 ms (24 hours) old: a
	        // token created 25 hours ago gives 90000000 and is authorized again, while one 23
	        // hours old (82800000) is reused. The handler is stored in the static
	        // InitUserInfoActivity.ssoHandler instead of a local.
	        InitUserInfoActivity.ssoHandler = new SsoHandler(owner.fragment.getActivity(), this.authInfo);
	        InitUserInfoActivity.ssoHandler.authorize(new AuthListener());
    	}
    	else
    	{
    		this.share2Weibo(sysSetting.val);
    	}
	}
	
	/**
	 * Sends only a text object. The token is either the saved string or the fresh one from
	 * AuthListener, and the outcome goes to WeiboShareCallback.
	 */
	private void share2Weibo(String accessToken)
	{
		WeiboMultiMessage weiboMultiMessage = new WeiboMultiMessage();
		TextObject textObject = new TextObject();
		textObject.text = Setting.shareToContent;
		weiboMultiMessage.textObject = textObject;
		
		SendMultiMessageToWeiboRequest sendMultiMessageToWeiboRequest = new SendMultiMessageToWeiboRequest();
		// The current time in milliseconds is the transaction id.
		sendMultiMessageToWeiboRequest.transaction = String.valueOf(System.currentTimeMillis());
		sendMultiMessageToWeiboRequest.multiMessage = weiboMultiMessage;
		this.weiboShareAPI.sendRequest(owner.fragment.getActivity(),
				sendMultiMessageToWeiboRequest,
				authInfo,
				accessToken,
				new WeiboShareCallback(this));
	}
	
	/**
     * 微博认证授权回调类：保存令牌后发送分享。
     */
    class AuthListener implements WeiboAuthListener { 
        @Override
        public void onComplete(Bundle values) {
            // The token is parsed from the bundle and saved for the current primid so onClick can
            // find it on later clicks; only then is it used to share.
            Oauth2AccessToken mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            WeiboShareListener.this.accessToken = mAccessToken;
            InitUserInfoActivity.initDB(owner.fragment.getActivity());
            InitUserInfoActivity.dbSysSetting.set(Setting.userAccount.primid, 
            	StaticParameters.dataWeiboToken, 
            	WeiboShareListener.this.accessToken.getToken());
            String tokenString = WeiboShareListener.this.accessToken.getToken();
            share2Weibo(tokenString);
        } 
        
        @Override
        public void onCancel() {
        	// Cancelled or failed authorization only shows a toast, so nothing is shared and no
        	// token is saved.
        	Toast.makeText(owner.fragment.getActivity(), "取消发送", Toast.LENGTH_LONG).show();
        }
        
        @Override
        public void onWeiboException(WeiboException e) {
        	Toast.makeText(owner.fragment.getActivity(), "发送失败", Toast.LENGTH_LONG).show();
        }
    }
}
