/*
 * Handles a long press on a photo message by vibrating for 100 ms and showing a titleless dialog
 * with forward, save, delete and resend actions, stored in the adapter's shared dialog field. Each
 * action dismisses that dialog, and forward, save and resend decode the message at the captured
 * position into a BXPhoto. Forward and save check the local file first, and save also requires
 * mounted external storage. Save copies the file under a time-based name with the photo's
 * extension. Resend copies the file to its path with the extension appended and passes that copy
 * to ChatActivity's static photo send routine.
 */
package com.elnelio;

import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.elnelio.data.BXPhoto;
import com.elnelio.lib.Env;
import com.elnelio.lib.FileUtils;

import java.io.File;

class PhotoLongClickListener implements View.OnLongClickListener {
    /**
     * Index into imMessageList captured when the listener is built; actions read the message at
     * this index when they run.
     */
    private final int position;
    final ChatActivity.ChatFragment.ChatAdapter adapter;

    PhotoLongClickListener(ChatActivity.ChatFragment.ChatAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View arg0) {
        ((Vibrator) adapter.fragment
                .getActivity().getSystemService(Service.VIBRATOR_SERVICE))
                .vibrate(100);
        // Overwrites the adapter's shared dialog, so the action listeners below dismiss this
        // instance through adapter.dialog.
        adapter.dialog = new Dialog(adapter.fragment.getActivity());
        adapter.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View dialogView = LayoutInflater.from(adapter.fragment.getActivity())
                .inflate(R.layout.layer_chat_me_photo_option, null);
        adapter.dialog.setContentView(dialogView);
        adapter.dialog.show();
        TextView titleTextView = (TextView) dialogView
                .findViewById(R.id.chatphotooption_layer_title);
        TextView forwardTextView = (TextView) dialogView
                .findViewById(R.id.chatphotooption_layer_forward);
        TextView saveTextView = (TextView) dialogView
                .findViewById(R.id.chatphotooption_layer_save);
        TextView deleteTextView = (TextView) dialogView
                .findViewById(R.id.chatphotooption_layer_delete);
        TextView resendTextView = (TextView) dialogView
                .findViewById(R.id.chatphotooption_layer_resend);
        titleTextView.setText("我");
        forwardTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                adapter.dialog.dismiss();
                BXPhoto bxPhoto = ChatActivity.gson
                        .fromJson(
                                adapter.fragment.imMessageList
                                        .get(position).content,
                                BXPhoto.class);
                // A missing local file blocks the forward, and a 300 ms vibration plus a long
                // toast are shown instead.
                if (!new File(bxPhoto.localpath).exists()) {
                    ((Vibrator) adapter.fragment
                            .getActivity()
                            .getSystemService(
                                    Service.VIBRATOR_SERVICE))
                            .vibrate(300);
                    Toast.makeText(adapter.fragment.getActivity(), "转发失败，图片未找到",
                            Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(
                            adapter.fragment.getActivity(),
                            ForwardActivity.class);
                    intent.putExtra("id",
                            adapter.fragment.imMessageList
                                    .get(position).id);
                    // Issued on the activity, so the result for request code 100 is delivered to
                    // the activity rather than the fragment.
                    adapter.fragment.getActivity().startActivityForResult(
                            intent, 100);
                }
            }
        });
        saveTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Unlike the audio save, the dialog is dismissed before any check, so it closes
                // even when saving fails.
                adapter.dialog.dismiss();
                // A storage state other than mounted ends the save with a vibration and a toast.
                if (!Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    ((Vibrator) adapter.fragment
                            .getActivity()
                            .getSystemService(
                                    Service.VIBRATOR_SERVICE))
                            .vibrate(300);
                    Toast.makeText(adapter.fragment.getActivity(),
                            "保存失败，手机存储卡异常", Toast.LENGTH_LONG).show();
                } else {
                    BXPhoto bxPhoto = ChatActivity.gson
                            .fromJson(
                                    adapter.fragment.imMessageList
                                            .get(position).content,
                                    BXPhoto.class);
                    if (new File(bxPhoto.localpath).exists()) {
                        // The name is the current milliseconds, a dot and bxPhoto.ext, e.g.
                        // 1234567 ms with ext jpg gives 1234567.jpg, appended directly to the data
                        // directory string.
                        String savePath = Env.getDataDir(adapter.fragment
                                .getActivity())
                                + System.currentTimeMillis()
                                + "."
                                + bxPhoto.ext;
                        FileUtils.copyFile(
                                bxPhoto.localpath,
                                savePath);
                        Toast.makeText(adapter.fragment.getActivity(),
                                "图片已保存到:" + savePath,
                                Toast.LENGTH_LONG).show();
                    } else {
                        ((Vibrator) adapter.fragment
                                .getActivity()
                                .getSystemService(
                                        Service.VIBRATOR_SERVICE))
                                .vibrate(300);
                        Toast.makeText(adapter.fragment.getActivity(),
                                "图片保存失败，图片文件不存在",
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        deleteTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                adapter.dialog.dismiss();
                // Deletion is left to the adapter, using the captured position.
                adapter.deleteIMMessage(position);
            }
        });

        resendTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                adapter.dialog.dismiss();
                BXPhoto bxPhoto = ChatActivity.gson
                        .fromJson(
                                adapter.fragment.imMessageList
                                        .get(position).content,
                                BXPhoto.class);
                if (new File(bxPhoto.localpath).exists()) {
                    // The file that is sent is this copy named localpath plus a dot plus ext, e.g.
                    // /x/abc with ext png sends /x/abc.png. The original file stays where it is.
                    FileUtils.copyFile(bxPhoto.localpath,
                            bxPhoto.localpath + "." + bxPhoto.ext);
                    // Shows ChatActivity's static progress bar and moves its pager to page 0
                    // before the send starts.
                    ChatActivity.progressBar.setVisibility(View.VISIBLE);
                    ChatActivity.viewPager.setCurrentItem(0);
                    ChatActivity.sendPhoto(ChatActivity.chatUserIM, bxPhoto.localpath
                            + "." + bxPhoto.ext, adapter.fragment.getActivity());
                } else {
                    // When the local file is missing, nothing is sent and only a long toast is
                    // shown.
                    Toast.makeText(adapter.fragment.getActivity(), "重发失败，图片文件损坏",
                            Toast.LENGTH_LONG).show();
                }
            }
        });

        // True consumes the long press, so a click listener on the same view does not fire.
        return true;
    }
}
