/*
 * Shows a share chooser for the current promotion and sends the promotion link to WeChat chat or
 * Moments, Weibo, Qzone, QQ, SMS or email. onClick builds the chooser dialog, registers the WeChat
 * API and binds one listener per icon. Each listener dismisses the chooser before sharing, and
 * Weibo is delegated to ShareWeiboClickListener, which reads this object's dialog and fragment.
 * Completed shares are reported through SyncHome.shareTo with a per-channel type code; WeChat
 * instead records its type in static Setting fields before sending.
 */
package com.elnelio;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnelio.PromotionDetailActivity.RegisterFragment;
import com.elnelio.PromotionDetailActivity.RegisterFragment.ShareToEmailHandler;
import com.elnelio.lib.Functions;
import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncHome;
import com.elnelio.sync.SyncPromotion;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

class ShareDialogListener implements OnClickListener
{
	/**
	 * Supplies the Activity for dialogs, toasts and SDK instances and launches the SMS intent;
	 * ShareWeiboClickListener reads it through this package-visible field.
	 */
	final RegisterFragment fragment;

	/**
	 * Replaced on every onClick; each icon listener dismisses it first, and
	 * ShareWeiboClickListener dismisses it through this field.
	 */
	Dialog dialog;

	private TextView titleTextView;
	private ImageView pyqImageView;
	private ImageView wbImageView;
	private ImageView qzoneImageView;
	private ImageView wxImageView;
	private ImageView qqImageView;
	private ImageView smsImageView;
	private ImageView emailImageview;

	/**
	 * Stays null until onClick creates it, so share2weixin must only run after onClick; the icons
	 * that call it exist only once onClick has run.
	 */
	private IWXAPI wxApi;

	ShareDialogListener(RegisterFragment fragment)
	{
		this.fragment = fragment;

		dialog = null;
		titleTextView = null;
		pyqImageView = null;
		wbImageView = null;
		qzoneImageView = null;
		wxImageView = null;
		qqImageView = null;
		smsImageView = null;
		emailImageview = null;

		wxApi = null;
	}

	/**
	 * Share to email
	 */
	final void share2Email()
	{
		// This local dialog shadows the field, so the email form is dismissed on its own and the
		// chooser reference is left as it was.
		Dialog dialog = new Dialog(fragment.getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		LayoutInflater inflater = LayoutInflater.from(fragment.getActivity());
		View dialogview = inflater.inflate(R.layout.layer_shareto_email, null);
		dialog.setContentView(dialogview);
		dialog.show();

		EditText emailEditText = (EditText) dialogview.findViewById(R.id.sharetoemail_layer_email);
		Button okButton = (Button) dialogview.findViewById(R.id.sharetoemail_layer_okbtn);
		okButton.setOnClickListener(new OnClickListener()
		{
			// Kept as a field of the listener so the asynchronous callback below reads the address
			// captured by the click that started the request.
			String email = "";

			@Override
			public void onClick(View v)
			{
				email = emailEditText.getText().toString().trim();
				// Empty input closes the form with no request; a malformed address shows a toast
				// and leaves the form open for correction; only a valid address dismisses the form
				// and sends.
				if (Functions.isStringEmpty(email))
				{ // 未填写邮箱，关闭对话框
					dialog.dismiss();
				}
				else if (!Functions.isEmail(email))
				{ // 如果是邮箱地址错误的。不做处理
					Toast.makeText(fragment.getActivity(), "分享到邮箱失败，请填写合法邮箱地址", Toast.LENGTH_SHORT)
							.show();
				}
				else
				{ // 分享到邮箱
					dialog.dismiss();

					// The shared progress bar is made visible here; nothing in this method hides
					// it again.
					PromotionDetailActivity.progressBar.setVisibility(View.VISIBLE);

					SyncPromotion syncPromotion = new SyncPromotion(Setting.homeURL, Setting.encoding,
							fragment.getActivity());
					syncPromotion.shareToPromotionUserByEmail(PromotionDetailActivity.promotionUser.primid, email);
					syncPromotion
							.setOnShareToPromotionUserByEmailCallBack(new SyncPromotion.ShareToPromotionUserByEmailCallBack()
							{
								// One handler per request, bound to the fragment, receives the
								// server's result code.
								private final ShareToEmailHandler shareToEmailHandler = new ShareToEmailHandler(
										fragment);

								@Override
								public void OnShareToPromotionUserByEmailCallBack(int arg0)
								{
									// Only result code 1 also reports the share to SyncHome with
									// type 7 and the address; every code, including failures, is
									// still passed on to the handler.
									if (arg0 == 1)
									{
										SyncHome syncHome = new SyncHome(Setting.homeURL, Setting.encoding,
												fragment.getActivity());
										syncHome.shareTo(7, "PROMOTION_USER", email);
									}

									// obtainMessage puts the result code in the Message's what
									// field.
									shareToEmailHandler.obtainMessage(arg0).sendToTarget();
								}
							});
				}
			}
		});
	}

	/**
	 * Share to weixin
	 */
	final void share2weixin(int flag)
	{
		// No message is built when the WeChat client is missing; the user only sees a toast.
		if (!wxApi.isWXAppInstalled())
		{
			Toast.makeText(fragment.getActivity(), "分享失败，没有找到微信客户端", Toast.LENGTH_SHORT).show();
		}
		else
		{
			// flag 1 records type 1; any other flag records type 4. Nothing in this class reads
			// these Setting values back.
			if (flag == 1)
			{
				Setting.shareToType = 1;
				Setting.shareToName = "PROMOTION_USER";
				Setting.shareToVal = "";
			}
			else
			{
				Setting.shareToType = 4;
				Setting.shareToName = "PROMOTION_USER";
				Setting.shareToVal = "";
			}

			WXWebpageObject webpage = new WXWebpageObject();
			// The link carries the current user's primid.
			webpage.webpageUrl = "http://www.promo-share.example/index.php?u=promotion&s=user&id=" + Setting.userAccount.primid;
			WXMediaMessage msg = new WXMediaMessage(webpage);

			// flag 1 uses the promotion name as the title; any other flag uses
			// Setting.shareToTitle. The description is the same in both cases.
			if (flag == 1)
			{
				msg.title = "参加团促爱情[" + PromotionDetailActivity.promotion.name + "]为我+赞";
				msg.description = "参加团促爱情[" + PromotionDetailActivity.promotion.name + "]为我+赞";
			}
			else
			{
				msg.title = Setting.shareToTitle;
				msg.description = "参加团促爱情[" + PromotionDetailActivity.promotion.name + "]为我+赞";
			}

			// The thumbnail is decoded from a drawable on every call.
			Bitmap thumb = BitmapFactory.decodeResource(fragment.getResources(), R.drawable.promotion_like);
			msg.setThumbImage(thumb);

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The current time in milliseconds serves as the request's transaction id.
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;
			// flag 0 sends to a chat session; any other value, such as 1, posts to Moments.
			req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
			wxApi.sendReq(req);
		}
	}

	@Override
	public void onClick(View arg0)
	{
		// Each click makes a new dialog and a new WeChat API, overwriting the references from
		// earlier clicks.
		dialog = new Dialog(fragment.getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		LayoutInflater inflater = LayoutInflater.from(fragment.getActivity());
		View dialogview = inflater.inflate(R.layout.layer_inituserinfo_shareto, null);
		dialog.setContentView(dialogview);
		dialog.show();

		// 微信初始化
		wxApi = WXAPIFactory.createWXAPI(fragment.getActivity(), Setting.wxAppId, true);
		// The app is registered right after creation so that sendReq calls made from the icons go
		// through a registered API.
		wxApi.registerApp(Setting.wxAppId);

		titleTextView = (TextView) dialogview.findViewById(R.id.inituserinfoshareto_layer_title);
		pyqImageView = (ImageView) dialogview.findViewById(R.id.inituserinfoshareto_layer_pengyouquan);
		wbImageView = (ImageView) dialogview.findViewById(R.id.inituserinfoshareto_layer_weibo);
		qzoneImageView = (ImageView) dialogview.findViewById(R.id.inituserinfoshareto_layer_qzone);
		wxImageView = (ImageView) dialogview.findViewById(R.id.inituserinfoshareto_layer_weixin);
		qqImageView = (ImageView) dialogview.findViewById(R.id.inituserinfoshareto_layer_qq);
		smsImageView = (ImageView) dialogview.findViewById(R.id.inituserinfoshareto_layer_sms);
		emailImageview = (ImageView) dialogview.findViewById(R.id.inituserinfoshareto_layer_email);

		titleTextView.setText("分享+赞");

		// 分享到朋友圈
		pyqImageView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				dialog.dismiss();
				// Moments path: flag 1 selects the timeline scene and share type 1.
				share2weixin(1);
			}
		});

		// 分享到微博
		wbImageView.setOnClickListener(new ShareWeiboClickListener(this));

		// 分享到QQ空间
		qzoneImageView.setOnClickListener(new OnClickListener()
		{
			private Tencent tencent = null;

			@Override
			public void onClick(View arg0)
			{
				dialog.dismiss();
				// A new Tencent instance is created per click; the image list holds one entry, the
				// promotion photo's thumbnail path.
				tencent = Tencent.createInstance(Setting.qqAppId, fragment.getActivity());
				Bundle params = new Bundle();
				params.putInt("req_type", 1);
				params.putString("title", Setting.shareToTitle);
				params.putString("summary", "参加团促爱情[" + PromotionDetailActivity.promotion.name
						+ "]为我+赞");
				params.putString("targetUrl", "http://www.promo-share.example/index.php?u=promotion&s=user&id="
						+ Setting.userAccount.primid);
				ArrayList<String> images = new ArrayList<String>();
				images.add(PromotionDetailActivity.promotionPhoto.thumbpath);
				params.putStringArrayList("imageUrl", images);
				tencent.shareToQzone(fragment.getActivity(), params, new IUiListener()
				{
					@Override
					public void onError(UiError arg0)
					{
						Toast.makeText(fragment.getActivity(), "发送失败", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onComplete(Object arg0)
					{
						SyncHome syncHome = new SyncHome(Setting.homeURL, Setting.encoding, fragment.getActivity());
						// A completed Qzone share is reported with type 3 and an empty value.
						syncHome.shareTo(3, "PROMOTION_USER", "");
					}

					@Override
					public void onCancel()
					{
						Toast.makeText(fragment.getActivity(), "取消发送", Toast.LENGTH_SHORT).show();
					}
				});
			}
		});

		// 分享到微信
		wxImageView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				dialog.dismiss();
				share2weixin(0);
			}
		});

		// 分享到QQ
		qqImageView.setOnClickListener(new OnClickListener()
		{
			private Tencent tencent = null;

			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
				tencent = Tencent.createInstance(Setting.qqAppId, fragment.getActivity());
				Bundle params = new Bundle();
				params.putInt("req_type", 1);
				params.putString("title", Setting.shareToTitle);
				params.putString("summary", "参加团促爱情[" + PromotionDetailActivity.promotion.name
						+ "]为我+赞");
				params.putString("targetUrl", "http://www.promo-share.example/index.php?u=promotion&s=user&id="
						+ Setting.userAccount.primid);
				// Unlike Qzone, QQ gets a fixed logo image URL and an app name instead of the
				// promotion photo.
				params.putString("imageUrl", "http://api.promo-share.example/ui/image/index/logo.png");
				params.putString("appName", "示例应用");
				tencent.shareToQQ(fragment.getActivity(), params, new IUiListener()
				{
					@Override
					public void onError(UiError arg0)
					{
						Toast.makeText(fragment.getActivity(), "发送失败", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onComplete(Object arg0)
					{
						SyncHome syncHome = new SyncHome(Setting.homeURL, Setting.encoding, fragment.getActivity());
						// A completed QQ share is reported with type 5 and the name STARTUP, where
						// the other channels use PROMOTION_USER.
						syncHome.shareTo(5, "STARTUP", "");
					}

					@Override
					public void onCancel()
					{
						Toast.makeText(fragment.getActivity(), "取消发送", Toast.LENGTH_SHORT).show();
					}
				});
			}
		});

		// 分享到短信
		smsImageView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				dialog.dismiss();

				// ACTION_SENDTO with a bare smsto: URI names no recipient, so the user picks one
				// in the messaging app; the body carries the user's link.
				Intent it = new Intent(android.content.Intent.ACTION_SENDTO, Uri.parse("smsto:"));
				it.putExtra("sms_body", "参加团促爱情，为我+赞  http://www.promo-share.example/index.php?u=promotion&s=user&id="
						+ Setting.userAccount.primid);
				try
				{
					fragment.startActivity(it);
				}
				catch (ActivityNotFoundException e)
				{
					// No messaging app on this device; nothing to share with.
				}
			}
		});

		// 分享到邮箱
		emailImageview.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				dialog.dismiss();

				// Opens the separate email form once the chooser has been dismissed.
				share2Email();
			}
		});
	}
}
