/*
 * Opens the photo viewer on a tapped photo message, with the neighbouring photo messages from the
 * same chat shown as a gallery. Messages of type 4 are parsed from their JSON content into BXPhoto
 * through the shared gson. Each one adds one path, one identical thumb and one empty name, so the
 * three lists stay in step. Earlier photos are gathered backwards and then reversed, the tapped
 * photo is appended, and later photos fill the list up to nine; the tapped photo's index goes in
 * the "default" extra.
 */
package com.elnelio;

import android.content.Intent;
import android.view.View;

import com.elnelio.data.BXPhoto;
import com.elnelio.data.IMMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

	class ChatActivity$ChatFragment$ChatAdapter$8 implements View.OnClickListener{
					final ChatActivity.ChatFragment.ChatAdapter adapter;
					private final int position;
					
					ChatActivity$ChatFragment$ChatAdapter$8(ChatActivity.ChatFragment.ChatAdapter adapter, int position)
					{
						this.adapter = adapter;
						this.position = position;
					}
					
					public void onClick(View v) {
						Intent intent = new Intent(adapter.fragment.getActivity(), ViewPhotoActivity.class);
						
						ArrayList<String> paths = new ArrayList<String>();
						ArrayList<String> thumbs = new ArrayList<String>();
						ArrayList<String> names = new ArrayList<String>();
						
						// up to 4 earlier photos, collected newest first
						if(position > 0){
							for (int i=position-1; i>=0;i--) {
								if(((IMMessage)adapter.fragment.imMessageList.get(i)).messagetype==4){
									
									BXPhoto tpmBXPhoto = ChatActivity.gson.fromJson(((IMMessage)adapter.fragment.imMessageList.get(i)).content, BXPhoto.class);
									
									File file = new File(tpmBXPhoto.localpath);
									// A photo whose local file is missing or empty gets a fixed
									// drawable URI instead, so every photo message still adds one
									// entry and the indices stay aligned.
									if (file.exists() && file.length()>0) {
										paths.add("file://"+tpmBXPhoto.localpath);
										thumbs.add("file://"+tpmBXPhoto.localpath);
									}else{
										paths.add("drawable://2130837861");
										thumbs.add("drawable://2130837861");
									}
									names.add("");
									if(paths.size()==4) break;
								}
							}
						}
						
						// Reversing turns the newest-first scan into chat order, so photos found
						// at indices 9, 7, 5 and 2 end up as 2, 5, 7, 9.
						if (!paths.isEmpty()) {
							Collections.reverse(paths);
							Collections.reverse(thumbs);
							Collections.reverse(names);
						}
						
						// This is the count of earlier photos, which is where the tapped photo
						// lands next; with four earlier photos the default is 4.
						int defaultPos = paths.size();
						
						// The tapped message is parsed as a photo without checking its type, so
						// this listener must only be attached to photo messages.
						BXPhoto bxPhoto = ChatActivity.gson.fromJson(((IMMessage)adapter.fragment.imMessageList.get(position)).content, BXPhoto.class);
						
						File file = new File(bxPhoto.localpath);
						if (file.exists() && file.length()>0) {
							paths.add("file://" + bxPhoto.localpath);
							thumbs.add("file://" + bxPhoto.localpath);
						}else{
							paths.add("drawable://2130837861");
							thumbs.add("drawable://2130837861");
						}
						names.add("");
						
						int imMessageNums = adapter.fragment.imMessageList.size();
						if(imMessageNums>position+1)
						{
							for (int i=position+1; i<imMessageNums;i++) {
								if(((IMMessage)adapter.fragment.imMessageList.get(i)).messagetype==4){
									
									
									BXPhoto tpmBXPhoto = ChatActivity.gson.fromJson(((IMMessage)adapter.fragment.imMessageList.get(i)).content, BXPhoto.class);
									
									File photofile = new File(tpmBXPhoto.localpath);
									if (photofile.exists() && photofile.length()>0) {
										paths.add("file://"+tpmBXPhoto.localpath);
										thumbs.add("file://"+tpmBXPhoto.localpath);
									}else{
										paths.add("drawable://2130837861");
										thumbs.add("drawable://2130837861");
									}
									names.add("");
									// The cap counts all entries, so later photos only fill the
									// slots that are left: with 4 earlier photos at most 4 follow,
									// and with none up to 8 follow.
									if(paths.size()==9) break;
								}
							}
						}
						
						intent.putStringArrayListExtra("path", paths);
						intent.putStringArrayListExtra("thumb", thumbs);
						intent.putStringArrayListExtra("name", names);
						intent.putExtra("default", defaultPos);
						
						adapter.fragment.startActivity(intent);
						
					}
				}
