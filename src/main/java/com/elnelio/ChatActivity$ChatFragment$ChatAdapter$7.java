/*
 * Long-press handler for an audio message that opens a dialog with forward, save and delete
 * options. Forward and save both parse the message content as JSON into a BXAudio with the shared
 * Gson instance. Both then check that the local file exists and is not empty before acting.
 * Forward starts ForwardActivity for a result with the message id, save copies the file into the
 * app data directory under a time-stamped name, and delete goes through the adapter.
 */
package com.elnelio;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elnelio.data.BXAudio;
import com.elnelio.lib.Env;
import com.elnelio.lib.FileUtils;

import java.io.File;

class ChatActivity$ChatFragment$ChatAdapter$7 implements View.OnLongClickListener {
    final ChatActivity.ChatFragment.ChatAdapter adapter;
    private final int position;

    ChatActivity$ChatFragment$ChatAdapter$7(ChatActivity.ChatFragment.ChatAdapter adapter, int i) {
        this.adapter = adapter;
        this.position = i;
    }

    public boolean onLongClick(View v) {
        ((Vibrator) this.adapter.fragment.getActivity().getSystemService("vibrator")).vibrate(100);
        this.adapter.dialog = new Dialog(this.adapter.fragment.getActivity());
        // Feature 1 is Window.FEATURE_NO_TITLE, as used by the other option dialogs.
        this.adapter.dialog.requestWindowFeature(1);
        View layer = LayoutInflater.from(this.adapter.fragment.getActivity()).inflate(R.layout.layer_chat_audio_option, null);
        this.adapter.dialog.setContentView(layer);
        this.adapter.dialog.show();
        TextView chat_audio_title = (TextView) layer.findViewById(R.id.chataudiooption_layer_title);
        TextView chat_audio_forward = (TextView) layer.findViewById(R.id.chataudiooption_layer_forward);
        TextView chat_audio_save = (TextView) layer.findViewById(R.id.chataudiooption_layer_save);
        TextView chat_audio_delete = (TextView) layer.findViewById(R.id.chataudiooption_layer_delete);
        chat_audio_title.setText(ChatActivity.chatUserName);
        chat_audio_forward.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                adapter.dialog.dismiss();
                // The dialog is dismissed before the file check, so a missing file ends with a
                // vibration and a toast and no dialog left showing.
                BXAudio bxAudio = ChatActivity.gson.fromJson(adapter.fragment.imMessageList.get(position).content, BXAudio.class);
                File file = new File(bxAudio.localpath);
                if (bxAudio.localpath.equals("") || !file.exists() || file.length() <= 0) {
                    ((Vibrator) adapter.fragment.getActivity().getSystemService("vibrator")).vibrate(300);
                    Toast.makeText(adapter.fragment.getActivity(), "转发失败，语言未找到", Toast.LENGTH_LONG).show();
                    return;
                }
                Intent intent_forward = new Intent(adapter.fragment.getActivity(), ForwardActivity.class);
                intent_forward.putExtra("id", adapter.fragment.imMessageList.get(position).id);
                // ForwardActivity's result comes back to the activity's result callback under
                // request code 100.
                adapter.fragment.getActivity().startActivityForResult(intent_forward, 100);
            }
        });
        chat_audio_save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Toast toast;
                Vibrator vibrator;
                // The string "mounted" matches Environment.MEDIA_MOUNTED. Any other storage state
                // vibrates and shows an error toast without touching the file or the dialog.
                if (Environment.getExternalStorageState().equals("mounted")) {
                    BXAudio bxAudio = ChatActivity.gson.fromJson(adapter.fragment.imMessageList.get(position).content, BXAudio.class);
                    File file = new File(bxAudio.localpath);
                    // A failed check here leaves the dialog showing. The dialog is dismissed only
                    // once the copy is about to run.
                    if (bxAudio.localpath.equals("") || !file.exists() || file.length() <= 0) {
                        vibrator = (Vibrator) adapter.fragment.getActivity().getSystemService("vibrator");
                        vibrator.vibrate(300);
                        toast = Toast.makeText(adapter.fragment.getActivity(), "语言保存失败，语言文件不存在", Toast.LENGTH_LONG);
                        toast.show();
                        return;
                    }
                    adapter.dialog.dismiss();
                    // No separator is added between the data directory string and the clock
                    // reading, so the path depends on getDataDir ending with one. For example, a
                    // reading of 12345 gives the directory string followed by 12345.mp3.
                    String savePath = new StringBuilder(String.valueOf(Env.getDataDir(adapter.fragment.getActivity()))).append(System.currentTimeMillis()).append(".mp3").toString();
                    FileUtils.copyFile(bxAudio.localpath, savePath);
                    toast = Toast.makeText(adapter.fragment.getActivity(), "语言已保存到:" + savePath, Toast.LENGTH_LONG);
                    toast.show();
                    return;
                }
                vibrator = (Vibrator) adapter.fragment.getActivity().getSystemService("vibrator");
                vibrator.vibrate(300);
                toast = Toast.makeText(adapter.fragment.getActivity(), "保存失败，手机存储卡异常", Toast.LENGTH_LONG);
                toast.show();
            }
        });
        chat_audio_delete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                adapter.dialog.dismiss();
                // Deletion goes through the adapter with the position captured when the long press
                // built this dialog.
                adapter.deleteIMMessage(position);
            }
        });
        // Returning true consumes the long press, so no normal click follows.
        return true;
    }
}
