/*
 * Shares the promotion to Weibo when its chooser icon is tapped, reusing a stored access token
 * when it is fresh enough. onClick dismisses the chooser, creates the Weibo share API and auth
 * info, and looks up the token saved in the local settings table under the current user's primid.
 * A non-empty token created less than a day ago is used at once; otherwise SSO authorization runs,
 * and AuthListener saves the new token before sharing with it. share2Weibo posts a text message
 * with the promotion name and link and reports success to SyncHome with type 2.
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

class ShareWeiboClickListener implements OnClickListener {
	/**
	 * Source of the chooser dialog to dismiss and of the fragment's Activity.
	 */
	final ShareDialogListener shareDialog;

	/**
	 * 授权管理
	 */
	private AuthInfo mAuthInfo;

	/**
	 * 当前token信息
	 */
	private Oauth2AccessToken mAccessToken;

	/**
	 * 微博分享接口实例
	 */
	public IWeiboShareAPI mWeiboShareAPI;

	/**
	 * All three fields stay null until onClick, which share2Weibo depends on for mWeiboShareAPI
	 * and mAuthInfo.
	 */
	ShareWeiboClickListener(ShareDialogListener o) {
		shareDialog = o;

		mAuthInfo = null;
		mAccessToken = null;
		mWeiboShareAPI = null;
	}

	@Override
	public void onClick(View v) {
		shareDialog.dialog.dismiss();

		// A new API and AuthInfo are built on every click, so a later click replaces the earlier
		// instances.
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(shareDialog.fragment.getActivity(), Setting.wbAppId);
		mWeiboShareAPI.registerApp();
		mAuthInfo = new AuthInfo(shareDialog.fragment.getActivity(), Setting.wbAppId, "https://api.weibo.com/oauth2/default.html",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");

		// initDB runs before dbSysSetting is read; the lookup key is the user's primid plus the
		// Weibo token key.
		PromotionDetailActivity.initDB(shareDialog.fragment.getActivity());
		SysSetting sysSetting = PromotionDetailActivity.dbSysSetting.getInfoArrByKey(Setting.userAccount.primid, StaticParameters.dataWeiboToken);
		// 保存的token不足一天时直接分享，否则重新授权
		if (!Functions.isStringEmpty(sysSetting.val) && (System.currentTimeMillis() - Functions.getTimeByString(sysSetting.createtime)) < 24 * 60 * 60 * 1000) {
			share2Weibo(sysSetting.val);
		} else {
			// The SSO handler is stored in a static PromotionDetailActivity field rather than kept
			// locally.
			PromotionDetailActivity.ssoHandler = new SsoHandler(shareDialog.fragment.getActivity(), mAuthInfo);
			PromotionDetailActivity.ssoHandler.authorize(new AuthListener());
		}
	}

	class AuthListener implements com.sina.weibo.sdk.auth.WeiboAuthListener {
		@Override
		public void onComplete(Bundle values) {
			// The parsed token is written back under the same key and then used directly for this
			// share.
			Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
			mAccessToken = accessToken;

			// 重新写入数据库
			PromotionDetailActivity.initDB(shareDialog.fragment.getActivity());
			PromotionDetailActivity.dbSysSetting.set(Setting.userAccount.primid, StaticParameters.dataWeiboToken, mAccessToken.getToken());
			String accessTokenStr = mAccessToken.getToken();

			share2Weibo(accessTokenStr);
		}

		@Override
		public void onCancel() {
			Toast.makeText(shareDialog.fragment.getActivity(), "取消发送", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(shareDialog.fragment.getActivity(), "发送失败", Toast.LENGTH_LONG).show();
		}
	}

	private void share2Weibo(String weiboToken) {
		// 初始化微博的分享消息
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

		TextObject textObject = new TextObject();
		textObject.text = "参加团促爱情[" + PromotionDetailActivity.promotion.name + "]为我+赞 http://www.promo-share.example/index.php?u=promotion&s=user&id=" + Setting.userAccount.primid;
		weiboMessage.textObject = textObject;

		// 用weiboMessage去初始化SendMultiMessageToWeiboRequest
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;

		// The token is passed with the request; a completed send shows a toast and reports type 2
		// with PROMOTION_USER.
		mWeiboShareAPI.sendRequest(shareDialog.fragment.getActivity(), request, mAuthInfo, weiboToken, new WeiboAuthListener() {
			@Override
			public void onWeiboException(WeiboException arg0) {
				Toast.makeText(shareDialog.fragment.getActivity(), "发送失败", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onComplete(Bundle bundle) {
				Toast.makeText(shareDialog.fragment.getActivity(), "发送成功", Toast.LENGTH_LONG).show();

				SyncHome syncHome = new SyncHome(Setting.homeURL, Setting.encoding, shareDialog.fragment.getActivity());
				syncHome.shareTo(2, "PROMOTION_USER", "");
			}

			@Override
			public void onCancel() {
				Toast.makeText(shareDialog.fragment.getActivity(), "取消发送", Toast.LENGTH_LONG).show();
			}
		});
	}
}
