/*
 * Shares the configured text to Weibo from the share menu. A click closes the menu, registers the
 * app with the Weibo SDK, builds the auth parameters and looks up a stored token for the current
 * user. A token less than a day old is used directly; otherwise SSO authorization runs, and
 * AuthListener stores the new token before sending. share2Weibo builds the message and hands the
 * request to the SDK, which reports the result to the outcome listener.
 */
package com.elnelio;

import android.os.Bundle;
import android.view.View;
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

class StartUpActivity$StartUpFragment$3$3 implements View.OnClickListener {
	final StartUpActivity$StartUpFragment$3 shareListener;
	public IWeiboShareAPI weiboShareAPI;
	private AuthInfo authInfo = null;
	/**
	 * Set only by AuthListener after a successful authorization; the cached-token path passes the
	 * stored string straight to share2Weibo instead.
	 */
	private Oauth2AccessToken accessToken = null;

	class AuthListener implements WeiboAuthListener {
		@Override
		public void onComplete(Bundle values) {
			Oauth2AccessToken token = Oauth2AccessToken
					.parseAccessToken(values);
			accessToken = token;
			StartUpActivity.initDB(shareListener.fragment.getActivity());
			// The token is saved under the current user's primid and the Weibo token key, which is
			// where onClick looks for it on the next share.
			StartUpActivity.dbSysSetting.set(Setting.userAccount.primid,
					StaticParameters.dataWeiboToken, accessToken.getToken());
			// 执行发送
			String token_ = accessToken.getToken();
			share2Weibo(token_);
		}

		@Override
		public void onCancel() {
			Toast.makeText(shareListener.fragment.getActivity(), "取消发送",
					Toast.LENGTH_LONG).show();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(shareListener.fragment.getActivity(), "发送失败",
					Toast.LENGTH_LONG).show();
		}
	}

	StartUpActivity$StartUpFragment$3$3(
			StartUpActivity$StartUpFragment$3 o) {
		shareListener = o;
	}

	@Override
	public void onClick(View v) {
		shareListener.dialog.dismiss();

		// The API object and authInfo are rebuilt on every click and kept in fields because
		// share2Weibo needs both.
		weiboShareAPI = WeiboShareSDK.createWeiboAPI(
				shareListener.fragment.getActivity(), Setting.wbAppId);
		weiboShareAPI.registerApp(); // 将应用注册到微博客户端

		// 构造授权参数对象
		authInfo = new AuthInfo(shareListener.fragment.getActivity(),
				Setting.wbAppId, "https://api.weibo.com/oauth2/default.html",
				"email," + "direct_messages_read," + "direct_messages_write,"
						+ "friendships_groups_read," + "friendships_groups_write,"
						+ "statuses_to_me_read," + "follow_app_official_microblog,"
						+ "invitation_write");
		StartUpActivity.initDB(shareListener.fragment.getActivity());
		SysSetting sysSetting = StartUpActivity.dbSysSetting.getInfoArrByKey(
				Setting.userAccount.primid,
				StaticParameters.dataWeiboToken);
		// An empty stored value and an expired one both lead to SSO authorization. Age is the
		// current time minus createtime, in ms. For example, a token saved 23 hours ago gives
		// 82,800,000, which is under the 86,400,000 limit, so it is reused; a token 25 hours old
		// is replaced.
		if (!Functions.isStringEmpty(sysSetting.val))
			if (System.currentTimeMillis()
					- Functions.getTimeByString(sysSetting.createtime) < 1000 * 60 * 60 * 24)// 保存的token一天内有效
				share2Weibo(sysSetting.val);
			else {
				// 授权登录
				StartUpActivity.ssoHandler = new SsoHandler(
						shareListener.fragment.getActivity(), authInfo);
				StartUpActivity.ssoHandler.authorize(new AuthListener());
			}
		else {
			// Same authorization path as the expired-token branch, taken when no token is stored.
			// The handler is kept in a static field of StartUpActivity, so it outlives this click.
			StartUpActivity.ssoHandler = new SsoHandler(
					shareListener.fragment.getActivity(), authInfo);
			StartUpActivity.ssoHandler.authorize(new AuthListener());
		}
	}

	/**
	 * Builds a text-only multi-message from Setting.shareToContent and sends it with the given
	 * token, labelled by a time-based transaction id.
	 */
	private void share2Weibo(String token) {
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();// 初始化微博的分享消息
		TextObject textObject = new TextObject();
		textObject.text = Setting.shareToContent;
		weiboMessage.textObject = textObject;

		SendMultiMessageToWeiboRequest sendRequest = new SendMultiMessageToWeiboRequest();
		sendRequest.transaction = String.valueOf(System.currentTimeMillis());
		sendRequest.multiMessage = weiboMessage;

		// Needs onClick to have run first, since weiboShareAPI and authInfo are set there.
		weiboShareAPI.sendRequest(
				shareListener.fragment.getActivity(), sendRequest, authInfo, token,
				new StartUpActivity$StartUpFragment$3$3$1(this));
	}
}
