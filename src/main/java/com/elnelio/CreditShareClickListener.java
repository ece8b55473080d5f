/*
 * Opens a share dialog for a CreditFragment and wires its seven icons to click listeners, passing
 * this object as their owner. onClick builds the dialog, creates and registers wxApi, then
 * attaches the listeners. Those listeners dismiss the shared dialog field, then either share on
 * their own or call back into share2weixin or share2Email. share2weixin depends on the wxApi
 * created by an earlier onClick. It also writes the share type and name into Setting's static
 * fields before handing a webpage message to the WeChat SDK.
 */
package com.elnelio;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.elnelio.InitUserInfoActivity.CreditFragment;
import com.elnelio.setting.Setting;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

class CreditShareClickListener implements OnClickListener
{
	final CreditFragment fragment;
	
	/**
	 * Package-private so the channel listeners can dismiss it; each onClick replaces it with a new
	 * Dialog, so a listener closes the dialog from the most recent click.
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
	 * Null until onClick runs, and share2weixin dereferences it, so that method must follow at
	 * least one onClick.
	 */
	private IWXAPI wxApi = null;
	
	CreditShareClickListener(CreditFragment fragment)
	{
		this.fragment = fragment;
	}

	/**
	 * Shows a second untitled dialog with an email field and an OK button; what happens to the
	 * entered address is up to InitUserInfoActivity$CreditFragment$5$1, which is given the field
	 * and this local dialog.
	 */
	final void share2Email()
	{
		// This local Dialog shadows the field, so the email dialog stays separate from the share
		// menu that EmailShareListener has already dismissed.
		final Dialog dialog = new Dialog(fragment.getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater layoutInflater = LayoutInflater.from(fragment.getActivity());
		View layerView = layoutInflater.inflate(R.layout.layer_shareto_email, null);
		dialog.setContentView(layerView);
		dialog.show();
		
		final EditText emailEditText = (EditText)layerView.findViewById(R.id.sharetoemail_layer_email);
		final Button okButton = (Button)layerView.findViewById(R.id.sharetoemail_layer_okbtn);
		okButton.setOnClickListener(new InitUserInfoActivity$CreditFragment$5$1(this, emailEditText, dialog));
	}

	/**
	 * scene picks both the stored record and the target: 0 stores type 4 and posts to a chat
	 * session, 1 stores type 1 and posts to the timeline, and any other value stores type 4 yet
	 * posts to the timeline, because the two branches test different values.
	 */
	final void share2weixin(int scene)
	{
		// Without an installed WeChat client it only shows a toast, and Setting is left untouched.
		if(!this.wxApi.isWXAppInstalled())
		{
			Toast.makeText(this.fragment.getActivity(), "分享失败，没有找到微信客户端", Toast.LENGTH_SHORT).show();
		}
		else
		{
			if(scene == 1)
			{
				// The type, name and empty value go into static Setting fields before sendReq, so
				// they are already in place when the request is sent.
				Setting.shareToType = 1;
				Setting.shareToName = "INITUSERINFO";
				Setting.shareToVal = "";
			}
			else
			{
				Setting.shareToType = 4;
				Setting.shareToName = "INITUSERINFO";
				Setting.shareToVal = "";
			}
			
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = Setting.shareToHomePage;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = Setting.shareToTitle;
			msg.description = Setting.shareToDescription;
			// The thumbnail is decoded from a bundled drawable, while the link, title and
			// description all come from Setting.
			Bitmap thumb = BitmapFactory.decodeResource(fragment.getResources(), R.drawable.elnelio);
			msg.setThumbImage(thumb);
			
			SendMessageToWX.Req req = new SendMessageToWX.Req();
       	 	// The current time in milliseconds serves as the request's transaction id.
       	 	req.transaction = String.valueOf(System.currentTimeMillis());
       	 	req.message = msg;
	       	req.scene = scene == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
	       	this.wxApi.sendReq(req);
		}
	}
	
	@Override
	public void onClick(View v)
	{
		// A fresh untitled dialog is built on every click and stored in the field that the channel
		// listeners dismiss.
		dialog = new Dialog(this.fragment.getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater layoutInflater = LayoutInflater.from(this.fragment.getActivity());
		View layerView = layoutInflater.inflate(R.layout.layer_inituserinfo_shareto, null);
		dialog.setContentView(layerView);
		dialog.show();
		
		//通过WXAPIFactory工厂，获取IWXAPI的实例
		wxApi = WXAPIFactory.createWXAPI(this.fragment.getActivity(), Setting.wxAppId, true);
		//注册APP
		wxApi.registerApp(Setting.wxAppId);
		
		this.pyqImageView = (ImageView)layerView.findViewById(R.id.inituserinfoshareto_layer_pengyouquan);
		this.wbImageView = (ImageView)layerView.findViewById(R.id.inituserinfoshareto_layer_weibo);
		this.qzoneImageView = (ImageView)layerView.findViewById(R.id.inituserinfoshareto_layer_qzone);
		this.wxImageView = (ImageView)layerView.findViewById(R.id.inituserinfoshareto_layer_weixin);
		this.qqImageView = (ImageView)layerView.findViewById(R.id.inituserinfoshareto_layer_qq);
		this.smsImageView = (ImageView)layerView.findViewById(R.id.inituserinfoshareto_layer_sms);
		this.emailImageview = (ImageView)layerView.findViewById(R.id.inituserinfoshareto_layer_email);
		
		// Each listener receives this object so it can reach dialog, fragment and the share
		// helpers; wxApi is created above, before any icon can be tapped.
		this.pyqImageView.setOnClickListener(new InitUserInfoActivity$CreditFragment$5$2(this));
		this.wbImageView.setOnClickListener(new WeiboShareListener(this));
		this.qzoneImageView.setOnClickListener(new QzoneShareListener(this));
		this.wxImageView.setOnClickListener(new WeixinShareListener(this));
		this.qqImageView.setOnClickListener(new QqShareListener(this));
		this.smsImageView.setOnClickListener(new SmsShareListener(this));
		this.emailImageview.setOnClickListener(new EmailShareListener(this));
	}
}
