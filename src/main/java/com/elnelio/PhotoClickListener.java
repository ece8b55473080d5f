/*
 * Builds a gallery of up to nine photos around the tapped message and opens ViewPhotoActivity on
 * it. A backward scan collects at most four earlier messages of messagetype 4, and these are
 * reversed into message order. The tapped photo is appended next, then a forward scan adds later
 * ones until the list holds nine. The path, thumb and name lists are filled in step, and the
 * default extra gives the tapped photo's index.
 */
package com.elnelio;

import android.content.Intent;
import android.view.View;

import com.elnelio.data.BXPhoto;
import com.elnelio.data.IMMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

class PhotoClickListener implements View.OnClickListener {
    final ChatActivity.ChatFragment.ChatAdapter adapter;
    private final int position;

    PhotoClickListener(ChatActivity.ChatFragment.ChatAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View arg0) {
        // Index of the tapped photo within the lists; it is set after the earlier photos have been
        // gathered.
        int nowpath = 0;
        Intent intent = new Intent(adapter.fragment.getActivity(),
                ViewPhotoActivity.class);
        ArrayList<String> path = new ArrayList<String>();
        ArrayList<String> thumb = new ArrayList<String>();
        ArrayList<String> name = new ArrayList<String>();

        // Collect up to four photos preceding the clicked one
        if (position > 0) {
            for (int k = position - 1; k >= 0; k--) {
                IMMessage tpmIMMessage = adapter.fragment.imMessageList.get(k);
                // Only messages with messagetype 4 are decoded as BXPhoto; all other messages are
                // skipped and do not count toward the limit.
                if (tpmIMMessage.messagetype == 4) {
                    BXPhoto tpmBXPhoto = ChatActivity.gson.fromJson(tpmIMMessage.content, BXPhoto.class);
                    File tmpfile = new File(tpmBXPhoto.localpath);
                    // A missing or empty file falls back to the bundled default drawable, so each
                    // photo still gets one entry and the three lists stay the same length.
                    if (tmpfile.exists() && tmpfile.length() > 0) {
                        path.add("file://" + tpmBXPhoto.localpath);
                        thumb.add("file://" + tpmBXPhoto.localpath);
                    } else {
                        path.add("drawable://" + R.drawable.chat_pic_defult);
                        thumb.add("drawable://" + R.drawable.chat_pic_defult);
                    }
                    name.add("");
                    if (path.size() == 4)
                        break;
                }
            }
        }

        if (!path.isEmpty()) {
            // The backward scan gathers photos nearest-first. Reversing makes them oldest-first:
            // earlier photos at indexes 7, 5 and 2 are collected as 7, 5, 2 and become 2, 5, 7.
            Collections.reverse(path);
            Collections.reverse(thumb);
            Collections.reverse(name);
        }

        // The clicked photo is shown first in the viewer
        nowpath = path.size();

        // The tapped message is decoded as BXPhoto without checking its messagetype, so this
        // listener expects a photo message at position.
        BXPhoto bxPhoto = ChatActivity.gson.fromJson(
                adapter.fragment.imMessageList.get(position).content,
                BXPhoto.class);

        File tmpfile = new File(bxPhoto.localpath);
        if (tmpfile.exists() && tmpfile.length() > 0) {
            path.add("file://" + bxPhoto.localpath);
            thumb.add("file://" + bxPhoto.localpath);
        } else {
            path.add("drawable://" + R.drawable.chat_pic_defult);
            thumb.add("drawable://" + R.drawable.chat_pic_defult);
        }
        name.add("");
        int imMessageNums = adapter.fragment.imMessageList.size();

        // The forward scan runs only when messages follow the tapped one.
        if (imMessageNums > position + 1) {
            for (int j = position + 1; j < imMessageNums; j++) {
                IMMessage tpmIMMessage = adapter.fragment.imMessageList.get(j);
                if (tpmIMMessage.messagetype == 4) {
                    BXPhoto tpmBXPhoto = ChatActivity.gson.fromJson(tpmIMMessage.content, BXPhoto.class);
                    File tmpfile1 = new File(tpmBXPhoto.localpath);
                    if (tmpfile1.exists() && tmpfile1.length() > 0) {
                        path.add("file://" + tpmBXPhoto.localpath);
                        thumb.add("file://" + tpmBXPhoto.localpath);
                    } else {
                        path.add("drawable://" + R.drawable.chat_pic_defult);
                        thumb.add("drawable://" + R.drawable.chat_pic_defult);
                    }
                    name.add("");
                    // The cap of nine counts the earlier photos too. With four earlier photos plus
                    // the tapped one, at most four later photos are added; with none earlier, up
                    // to eight.
                    if (path.size() == 9)
                        break;
                }
            }
        }

        intent.putStringArrayListExtra("path", path);
        intent.putStringArrayListExtra("thumb", thumb);
        intent.putStringArrayListExtra("name", name);
        // For example, with three earlier photos nowpath is 3, which is the index of the tapped
        // photo in path.
        intent.putExtra("default", nowpath);
        adapter.fragment.startActivity(intent);
    }
}
