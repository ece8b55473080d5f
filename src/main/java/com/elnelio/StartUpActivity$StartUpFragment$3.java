/*
 * Shows a share menu with seven targets when clicked and holds the state that the per-target
 * listeners share. onClick builds the dialog, creates and registers the WeChat API, and gives each
 * icon its own listener. Those listeners read dialog to close the menu, and the WeChat and email
 * ones call share2weixin or share2Email here. Weibo, Qzone, QQ and SMS are handled entirely within
 * their own listeners.
 */
package com.elnelio;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.elnelio.setting.Setting;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

class StartUpActivity$StartUpFragment$3 implements View.OnClickListener{
	final StartUpActivity.StartUpFragment fragment;
	/**
	 * Package-visible so the child listeners can close the menu; each click replaces it with a new
	 * dialog.
	 */
	Dialog dialog = null;
	private ImageView pyqImageView = null;
	private ImageView wbImageView = null;
	private ImageView qzoneImageView = null;
	private ImageView wxImageView = null;
	private ImageView qqImageView = null;
	private ImageView smsImageView = null;
	private ImageView emailImageview = null;
	/**
	 * Created and registered with the WeChat app id on each onClick; share2weixin relies on it.
	 */
	private IWXAPI wxApi = null;
	StartUpActivity$StartUpFragment$3(StartUpActivity.StartUpFragment fragment) {
		this.fragment = fragment;
	}
	/**
	 * Opens a second, untitled dialog with an email field. Its local dialog variable hides the
	 * menu field and is passed to the OK listener so that listener closes this dialog, not the
	 * menu.
	 */
	final void share2Email(){
		final Dialog dialog = new Dialog(fragment.getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View dialogView = LayoutInflater.from(fragment.getActivity()).inflate(
				R.layout.layer_shareto_email, null);
		dialog.setContentView(dialogView);
		dialog.show();

		EditText emailEditText = (EditText) dialogView
				.findViewById(R.id.sharetoemail_layer_email);
		Button okButton = (Button) dialogView
				.findViewById(R.id.sharetoemail_layer_okbtn);
		okButton.setOnClickListener(new StartUpActivity$StartUpFragment$3$1(this, emailEditText, dialog));
	}

	/**
	 * Flag 0 sends to the chat session scene and records share type 4. Any other value sends to
	 * the timeline and records type 1. The type, name and value are stored in static Setting
	 * fields, not in the request.
	 */
	final void share2weixin(int flag) {
		// When WeChat is not installed, nothing is sent and the Setting fields are left unchanged.
		if (!wxApi.isWXAppInstalled()) {
			Toast.makeText(fragment.getActivity(), "分享失败，没有找到微信客户端", Toast.LENGTH_SHORT).show();
		} else {
			// The timeline icon passes 1 and the chat icon passes 0.
			if (flag == 1) {
				Setting.shareToType = 1;
				Setting.shareToName = "STARTUP";
				Setting.shareToVal = "";
			}
			else {
				Setting.shareToType = 4;
				Setting.shareToName = "STARTUP";
				Setting.shareToVal = "";
			}

			// init a url object and set a url in it
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = Setting.shareToHomePage;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = Setting.shareToTitle;
			msg.description = Setting.shareToDescription;
			// The thumbnail comes from the bundled drawable, not from the Setting.shareToThumb
			// value that the QQ shares use.
			Bitmap thumb = BitmapFactory.decodeResource(
					fragment.getResources(), R.drawable.elnelio);
			msg.setThumbImage(thumb);

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;
			req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession
					: SendMessageToWX.Req.WXSceneTimeline;
			wxApi.sendReq(req);
		}
	}

	@Override
	public void onClick(View v) {
		// A fresh dialog per click replaces the field the child listeners close, so they close the
		// menu shown most recently.
		dialog = new Dialog(fragment.getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View dialogView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.layer_inituserinfo_shareto, null);
		dialog.setContentView(dialogView);
		dialog.show();

		// The WeChat API is created before the listeners are attached, so share2weixin has it by
		// the time an icon can be clicked.
		wxApi = WXAPIFactory.createWXAPI(fragment.getActivity(), Setting.wxAppId, true);
		wxApi.registerApp(Setting.wxAppId);

		pyqImageView = (ImageView) dialogView.findViewById(R.id.inituserinfoshareto_layer_pengyouquan);
		wbImageView = (ImageView) dialogView.findViewById(R.id.inituserinfoshareto_layer_weibo);
		qzoneImageView = (ImageView) dialogView.findViewById(R.id.inituserinfoshareto_layer_qzone);
		wxImageView = (ImageView) dialogView.findViewById(R.id.inituserinfoshareto_layer_weixin);
		qqImageView = (ImageView) dialogView.findViewById(R.id.inituserinfoshareto_layer_qq);
		smsImageView = (ImageView) dialogView.findViewById(R.id.inituserinfoshareto_layer_sms);
		emailImageview = (ImageView) dialogView.findViewById(R.id.inituserinfoshareto_layer_email);

		// Each listener gets this object so it can reach dialog, fragment and the share helpers.
		pyqImageView.setOnClickListener(new StartUpActivity$StartUpFragment$3$2(this));

		// 微博
		wbImageView.setOnClickListener(new StartUpActivity$StartUpFragment$3$3(this));

		// qzone
		qzoneImageView.setOnClickListener(new StartUpActivity$StartUpFragment$3$4(this));

		// wxImageView
		wxImageView.setOnClickListener(new StartUpActivity$StartUpFragment$3$5(this));
		// qq
		qqImageView.setOnClickListener(new StartUpActivity$StartUpFragment$3$6(this));

		// sms
		smsImageView.setOnClickListener(new StartUpActivity$StartUpFragment$3$7(this));
		
		// email
		emailImageview.setOnClickListener(new StartUpActivity$StartUpFragment$3$8(this));
	}
}
