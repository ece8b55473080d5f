/*
 * Handles the share button on the promotion detail fragment by opening a share-target dialog and
 * wiring each target icon to its own listener, and offers two helpers those listeners call back
 * into. onClick builds the dialog, creates and registers the WeChat API client, looks up the seven
 * target icons and gives each one a listener that holds this object. share2weixin uses the wxApi
 * that onClick stores, so it only works once the dialog has been opened. It writes the share type
 * into static Setting fields, builds a webpage message for the current PromotionDetailActivity.id
 * and hands it to WeChat. share2Email opens a second dialog whose OK button passes the typed
 * address to EmailShareSubmitListener.
 */
package com.elnelio;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnelio.setting.Setting;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

class PromotionDetailActivity$DetailFragment$3
        implements View.OnClickListener {
    /**
     * Owning fragment; supplies the Activity context for dialogs and toasts, and the Resources for
     * the thumbnail.
     */
    final PromotionDetailActivity.DetailFragment fragment;
    /**
     * Set anew on every onClick, so it always refers to the most recently opened share dialog.
     */
    Dialog dialog;
    private TextView titleTextView;
    /**
     * 朋友圈
     */
    private ImageView pyqImageView;
    /**
     * 新浪微博
     */
    private ImageView wbImageView;
    /**
     * QZONE
     */
    private ImageView qzoneImageView;
    /**
     * 微信
     */
    private ImageView wxImageView;
    /**
     * QQ
     */
    private ImageView qqImageView;
    /**
     * SMS
     */
    private ImageView smsImageView;
    /**
     * EMAIL
     */
    private ImageView emailImageview;
    /**
     * Null until onClick creates and registers the client; share2weixin dereferences it directly.
     */
    private IWXAPI wxApi;

    PromotionDetailActivity$DetailFragment$3(PromotionDetailActivity.DetailFragment fragment) {
        this.fragment = fragment;
        this.dialog = null;
        this.titleTextView = null;
        this.pyqImageView = null;
        this.wbImageView = null;
        this.qzoneImageView = null;
        this.wxImageView = null;
        this.qqImageView = null;
        this.smsImageView = null;
        this.emailImageview = null;
        this.wxApi = null;
    }

    final void share2Email() {
        final Dialog dialog = new Dialog(fragment.getActivity());
        // Feature id 1 is Window.FEATURE_NO_TITLE, so the dialog shows only the inflated layout
        // without a title bar.
        dialog.requestWindowFeature(1);
        final View dialogView = LayoutInflater
                .from(fragment.getActivity()).inflate(
                        R.layout.layer_shareto_email, null);
        dialog.setContentView(dialogView);
        dialog.show();

        final EditText emailEditText = (EditText) dialogView
                .findViewById(R.id.sharetoemail_layer_email);
        final Button okButton = (Button) dialogView
                .findViewById(R.id.sharetoemail_layer_okbtn);

        // The listener gets the EditText and this dialog, so it can read the address and close the
        // dialog itself; nothing is sent until OK is tapped.
        okButton.setOnClickListener(new EmailShareSubmitListener(
                this, emailEditText, dialog));
    }

    /**
     * shareto picks both the Setting type and the WeChat scene. For example, shareto 0 stores type
     * 4, takes the title from Setting.shareToTitle and sends to WXSceneSession. shareto 1 stores
     * type 1, uses "团促爱情[name]" as both title and description and sends to WXSceneTimeline.
     */
    final void share2weixin(int shareto) {
        // If WeChat is missing, only a short toast is shown; no Setting fields are touched and no
        // request is built.
        if (!this.wxApi.isWXAppInstalled()) {
            Toast.makeText(fragment.getActivity(), "分享失败，没有找到微信客户端",
                    Toast.LENGTH_SHORT).show();
        } else {

            // The static Setting fields are written before the request goes out, so they already
            // hold this share's type and name when sendReq is called.
            if (shareto == 1) {
                Setting.shareToType = 1;
                Setting.shareToName = "PROMOTION";
                Setting.shareToVal = "";
            } else {
                Setting.shareToType = 4;
                Setting.shareToName = "PROMOTION";
                Setting.shareToVal = "";
            }

            final WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = "http://www.shareapp.example/index.php?u=promotion&id="
                    + PromotionDetailActivity.id;

            final WXMediaMessage msg = new WXMediaMessage(webpage);

            // Only the title changes with shareto; the description is "团促爱情[" + promotion name +
            // "]" in both branches.
            if (shareto == 1) {
                msg.title = "团促爱情[" + PromotionDetailActivity.promotion.name
                        + "]";
                msg.description = "团促爱情["
                        + PromotionDetailActivity.promotion.name
                        + "]";
            } else {
                msg.title = Setting.shareToTitle;
                msg.description = "团促爱情["
                        + PromotionDetailActivity.promotion.name
                        + "]";
            }

            // The thumbnail is decoded from the bundled promotion drawable on every share, not
            // cached.
            final Bitmap thumb = BitmapFactory.decodeResource(
                    fragment.getResources(),
                    R.drawable.promotion);
            msg.setThumbImage(thumb);

            final SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = String
                    .valueOf(System.currentTimeMillis()); // transaction字段用于唯一标识一个请求
            req.message = msg;
            // Any nonzero shareto goes to the timeline scene, and only 0 goes to a one-to-one chat
            // session.
            req.scene = (shareto != 0 ? SendMessageToWX.Req.WXSceneTimeline
                    : SendMessageToWX.Req.WXSceneSession);
            // 调用api接口发送数据到微信
            wxApi.sendReq(req);

        }

    }

    @Override
    public void onClick(View v) {

        this.dialog = new Dialog(fragment.getActivity());
        dialog.requestWindowFeature(1);
        final View dialogView = LayoutInflater.from(
                fragment.getActivity()).inflate(
                R.layout.layer_inituserinfo_shareto, null);
        dialog.setContentView(dialogView);
        dialog.show();

        // A new client is created and registered each time the dialog opens, replacing any earlier
        // wxApi.
        this.wxApi = WXAPIFactory.createWXAPI(
                fragment.getActivity(), Setting.wxAppId, true);
        this.wxApi.registerApp(Setting.wxAppId);

        // 分享到label
        this.titleTextView = (TextView) dialogView
                .findViewById(R.id.inituserinfoshareto_layer_title);
        // 分享到pyq
        this.pyqImageView = (ImageView) dialogView
                .findViewById(R.id.inituserinfoshareto_layer_pengyouquan);
        // 分享到微博
        this.wbImageView = (ImageView) dialogView
                .findViewById(R.id.inituserinfoshareto_layer_weibo);
        // 分享到QZONE
        this.qzoneImageView = (ImageView) dialogView
                .findViewById(R.id.inituserinfoshareto_layer_qzone);
        // 分享到微信
        this.wxImageView = (ImageView) dialogView
                .findViewById(R.id.inituserinfoshareto_layer_weixin);
        // 分享到QQ
        this.qqImageView = (ImageView) dialogView
                .findViewById(R.id.inituserinfoshareto_layer_qq);
        // 分享到短信
        this.smsImageView = (ImageView) dialogView
                .findViewById(R.id.inituserinfoshareto_layer_sms);
        // 分享到邮件
        this.emailImageview = (ImageView) dialogView
                .findViewById(R.id.inituserinfoshareto_layer_email);

        // The layout is shared with other share dialogs, so the title text is set here in code.
        titleTextView.setText("分享团促");

        // Each icon listener receives this object, not the dialog, so it can reach share2weixin,
        // share2Email and the dialog field.
        pyqImageView.setOnClickListener(new WeixinTimelineShareListener(this));

        wbImageView.setOnClickListener(new PromotionWeiboShareListener(this));

        qzoneImageView.setOnClickListener(new PromotionQzoneShareListener(this));

        wxImageView.setOnClickListener(new WeixinSessionShareListener(this));

        qqImageView.setOnClickListener(new PromotionQqShareListener(this));

        smsImageView.setOnClickListener(new PromotionSmsShareListener(this));

        emailImageview.setOnClickListener(new PromotionEmailShareListener(this));

    }

}
