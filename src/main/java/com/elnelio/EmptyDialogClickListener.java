/*
 * Empties one conversation from the long-press menu but keeps the conversation itself. It deletes
 * the local audio and photo files of the dialog's messages, removes the message rows, resets the
 * dialog's stored counts with setEmptyNumsByPrimid, and then blanks the row's preview fields in
 * the fragment's list so the adapter redraws it as empty.
 */
package com.elnelio;

import android.app.NotificationManager;
import android.content.Context;
import android.view.View;

import com.elnelio.data.BXAudio;
import com.elnelio.data.BXPhoto;
import com.elnelio.data.IMDialog;
import com.elnelio.data.IMMessage;
import com.elnelio.lib.Functions;

import java.io.File;
import java.util.List;

class EmptyDialogClickListener implements View.OnClickListener {

    final IMAdapterLongClickListener item;

    /**
     * Index of the conversation row in imMessageList; the row stays in the list afterwards, so the
     * index remains valid.
     */
    private final int position;

    EmptyDialogClickListener(IMAdapterLongClickListener theItem, int thePosition) {
        item = theItem;
        position = thePosition;
    }

    @Override
    public void onClick(View v) {
        item.dialog.dismiss();
        HomeActivity.initDB(item.adapter.fragment.getActivity());
        IMDialog imdialog = HomeActivity.dbIMDialog.getInfoArrByPrimid(Integer.parseInt(item.adapter.fragment.imMessageList.get(position).get("dialog").toString()));
        List<IMMessage> messageList = HomeActivity.dbIMMessage.getListByDialog(
                Integer.parseInt(item.adapter.fragment.imMessageList.get(position).get("dialog").toString()),
                0,
                imdialog.nums,
                1
        );
        // Messages of type 3 (BXAudio) and type 4 (BXPhoto) carry a JSON body whose localpath
        // names a file on disk; bodies that are not JSON are skipped.
        for(IMMessage info : messageList) {
            if(info.messagetype == 3) {
                if(Functions.isJson(info.content)) {
                    BXAudio audioContent = HomeActivity.gson.fromJson(info.content, BXAudio.class);
                    File file = new File(audioContent.localpath);
                    // The file is removed from disk right away, before its row is deleted.
                    file.delete();
                }
            }
            else if(info.messagetype == 4) {
                if(Functions.isJson(info.content)) {
                    BXPhoto photoContent = HomeActivity.gson.fromJson(info.content, BXPhoto.class);
                    File file = new File(photoContent.localpath);
                    file.delete();
                }
            }
        }
        HomeActivity.dbIMMessage.deleteByDialog(Integer.parseInt(item.adapter.fragment.imMessageList.get(position).get("dialog").toString()));
        HomeActivity.dbIMDialog.setEmptyNumsByPrimid(Integer.parseInt(item.adapter.fragment.imMessageList.get(position).get("dialog").toString()));
        // Notification id 1 is cancelled only when the row showed unread messages.
        if(Functions.getInteger(item.adapter.fragment.imMessageList.get(position).get("newnums").toString()) > 0) {
            NotificationManager notificationManager = (NotificationManager) item.adapter.fragment.getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(1);
        }
        // Resets id, newnums, content and contenttype, so the row keeps its name and dialog id but
        // has no last message or unread count.
        item.adapter.fragment.imMessageList.get(position).put("id", "");
        item.adapter.fragment.imMessageList.get(position).put("newnums", 0);
        item.adapter.fragment.imMessageList.get(position).put("content", "");
        item.adapter.fragment.imMessageList.get(position).put("contenttype", "0");
        item.adapter.fragment.imAdapter.notifyDataSetChanged();
    }
}
