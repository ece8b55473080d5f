/*
 * Saves a photo message by copying its local file into the app's data directory under a new
 * timestamped name. The shared dialog is closed first. Then external storage and the source file
 * are checked in turn, and either failure ends with a vibration and a long toast.
 */
package com.elnelio;

import android.app.Service;
import android.os.Environment;
import android.os.Vibrator;
import android.view.View;
import android.widget.Toast;

import com.elnelio.data.BXPhoto;
import com.elnelio.lib.Env;
import com.elnelio.lib.FileUtils;

import java.io.File;

	class ChatActivity$ChatFragment$ChatAdapter$9$2 implements View.OnClickListener{
					final ChatActivity$ChatFragment$ChatAdapter$9 listener;
					private final int position;
					
					ChatActivity$ChatFragment$ChatAdapter$9$2(ChatActivity$ChatFragment$ChatAdapter$9 listener, int position)
					{
						this.listener = listener;
						this.position = position;
					}
					
					public void onClick(View v) {
						listener.adapter.dialog.dismiss();
						
						
						// Only MEDIA_MOUNTED passes, so read-only or removed storage is rejected
						// before the message is even parsed.
						String state = Environment.getExternalStorageState();
						if (!state.equals(Environment.MEDIA_MOUNTED)) {
							Vibrator vbr = (Vibrator) listener.adapter.fragment.getActivity().getSystemService(Service.VIBRATOR_SERVICE);
							vbr.vibrate(300);
							
							Toast toast = Toast.makeText(listener.adapter.fragment.getActivity(), "保存失败，手机存储卡异常", Toast.LENGTH_LONG);
							toast.show();
							return;
						}
						
						BXPhoto bxPhoto = ChatActivity.gson.fromJson(listener.adapter.fragment.imMessageList.get(position).content, BXPhoto.class);
						
						File file = new File(bxPhoto.localpath);
						if (file.exists()) {
							// The name is the current time in milliseconds plus the photo's
							// extension, and it is appended to the directory string with no
							// separator added, giving <dir><millis>.<ext>.
							String savePathString = Env.getDataDir(listener.adapter.fragment.getActivity()) + System.currentTimeMillis()+"."+bxPhoto.ext;
							FileUtils.copyFile(bxPhoto.localpath, savePathString);
							
							// The toast shows the full destination path so the user can find the
							// copy.
							Toast toast = Toast.makeText(listener.adapter.fragment.getActivity(), "图片已保存到:"+savePathString, Toast.LENGTH_LONG);
							toast.show();
						}
						else {
							Vibrator vbr = (Vibrator) listener.adapter.fragment.getActivity().getSystemService(Service.VIBRATOR_SERVICE);
							vbr.vibrate(300);
							
							Toast toast = Toast.makeText(listener.adapter.fragment.getActivity(), "图片保存失败，图片文件不存在", Toast.LENGTH_LONG);
							toast.show();
						}
					}
				}
