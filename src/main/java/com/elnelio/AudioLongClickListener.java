/*
 * Handles a long press on an audio chat message by vibrating for 100 ms and opening a titleless
 * option dialog with forward, save, delete and resend actions. The dialog is kept in the adapter's
 * shared dialog field, and each action reaches it through that field. Forward, save and resend
 * decode the message at the captured position from its JSON content into a BXAudio and check that
 * the local file exists before acting. Forward starts ForwardActivity for a result, save copies
 * the file into the data directory, delete hands off to the adapter, and resend passes the path
 * and play time to ChatActivity's static send routine.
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

import com.elnelio.data.BXAudio;
import com.elnelio.lib.Env;
import com.elnelio.lib.FileUtils;

import java.io.File;

class AudioLongClickListener implements View.OnLongClickListener {

    /**
     * Index into the fragment's imMessageList, fixed when the listener is built; every action
     * reads the message at this index when it runs, not when the dialog opens.
     */
    private final int position;
    final ChatActivity.ChatFragment.ChatAdapter adapter;

    AudioLongClickListener(ChatActivity.ChatFragment.ChatAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View arg0) {
        ((Vibrator) adapter.fragment
                .getActivity().getSystemService(Service.VIBRATOR_SERVICE))
                .vibrate(100);
        // The new dialog overwrites whatever the adapter held before, so the action listeners
        // below read adapter.dialog and dismiss this instance.
        adapter.dialog = new Dialog(adapter.fragment.getActivity());
        adapter.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View dialogView = LayoutInflater.from(adapter.fragment.getActivity())
                .inflate(R.layout.layer_chat_me_audio_option, null);
        adapter.dialog.setContentView(dialogView);
        adapter.dialog.show();
        TextView titleTextView = (TextView) dialogView
                .findViewById(R.id.chataudiooption_layer_title);
        TextView forwardTextView = (TextView) dialogView
                .findViewById(R.id.chataudiooption_layer_forward);
        TextView saveTextView = (TextView) dialogView
                .findViewById(R.id.chataudiooption_layer_save);
        TextView deleteTextView = (TextView) dialogView
                .findViewById(R.id.chataudiooption_layer_delete);
        TextView resendTextView = (TextView) dialogView
                .findViewById(R.id.chataudiooption_layer_resend);
        titleTextView.setText("我");
        forwardTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Forward closes the dialog before checking the file, so the dialog is gone on
                // both the success and the failure path.
                adapter.dialog.dismiss();
                BXAudio bxAudio = ChatActivity.gson.fromJson(
                        adapter.fragment.imMessageList.get(position).content,
                        BXAudio.class);
                // Without a local copy there is nothing to forward; instead the device vibrates
                // for 300 ms and a long toast is shown.
                if (!new File(bxAudio.localpath).exists()) {
                    ((Vibrator) adapter.fragment
                            .getActivity()
                            .getSystemService(
                                    Service.VIBRATOR_SERVICE))
                            .vibrate(300);
                    Toast.makeText(adapter.fragment.getActivity(), "转发失败，语言未找到",
                            Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(
                            adapter.fragment.getActivity(),
                            ForwardActivity.class);
                    intent.putExtra("id",
                            adapter.fragment.imMessageList
                                    .get(position).id);
                    // Started from the activity rather than the fragment, so the result for
                    // request code 100 is delivered to the activity's onActivityResult.
                    adapter.fragment.getActivity().startActivityForResult(
                            intent, 100);
                }
            }
        });
        saveTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Saving requires mounted external storage; otherwise it only vibrates and shows a
                // toast, and the dialog stays open.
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
                    BXAudio bxAudio = ChatActivity.gson.fromJson(
                            adapter.fragment.imMessageList.get(position).content,
                            BXAudio.class);
                    if (new File(bxAudio.localpath).exists()) {
                        // The dialog is dismissed only on the success path; when the file is
                        // missing it stays open behind the toast.
                        adapter.dialog.dismiss();
                        // The file name is the current time in milliseconds plus .mp3, e.g.
                        // 1234567 ms gives 1234567.mp3. No separator is added, so the data
                        // directory string must end with one for the file to land inside it.
                        String savePath = Env.getDataDir(adapter.fragment
                                .getActivity())
                                + System.currentTimeMillis()
                                + ".mp3";
                        FileUtils.copyFile(
                                bxAudio.localpath,
                                savePath);
                        Toast.makeText(adapter.fragment.getActivity(),
                                "语言已保存到:" + savePath,
                                Toast.LENGTH_LONG).show();
                    } else {
                        ((Vibrator) adapter.fragment
                                .getActivity()
                                .getSystemService(
                                        Service.VIBRATOR_SERVICE))
                                .vibrate(300);
                        Toast.makeText(adapter.fragment.getActivity(),
                                "语言保存失败，语言文件不存在",
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        deleteTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                adapter.dialog.dismiss();
                // Deletion uses the same captured position, so any change to the list is handled
                // by deleteIMMessage.
                adapter.deleteIMMessage(position);
            }
        });

        resendTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                adapter.dialog.dismiss();
                BXAudio bxAudio = ChatActivity.gson.fromJson(
                        adapter.fragment.imMessageList.get(position).content,
                        BXAudio.class);
                if (new File(bxAudio.localpath).exists()) {
                    // The progress bar and the pager are static fields on ChatActivity; the pager
                    // is moved to page 0 before sending.
                    ChatActivity.progressBar.setVisibility(View.VISIBLE);
                    ChatActivity.viewPager.setCurrentItem(0);
                    // Resend reuses the existing local file and its stored playtime, addressed to
                    // ChatActivity.chatUserIM.
                    ChatActivity.sendAudio(ChatActivity.chatUserIM, bxAudio.localpath,
                            bxAudio.playtime, adapter.fragment.getActivity());
                } else {
                    Toast.makeText(adapter.fragment.getActivity(), "重发失败，没有找到语言文件",
                            Toast.LENGTH_LONG).show();
                }
            }
        });

        // Returning true consumes the long press, so a click listener on the same view does not
        // fire when the finger lifts.
        return true;
    }
}
