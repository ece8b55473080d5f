/*
 * Deletes one conversation chosen from the long-press menu: it closes the menu, deletes the local
 * audio and photo files of the dialog's messages, removes the messages and the dialog record from
 * the database, then drops the row from the fragment's list and refreshes the adapter.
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

class DeleteDialogClickListener implements View.OnClickListener {

    final IMAdapterLongClickListener item;

    /**
     * Index of the conversation row in the fragment's imMessageList.
     */
    private final int position;

    DeleteDialogClickListener(IMAdapterLongClickListener theItem, int thePosition) {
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
        // Only JSON bodies are parsed: type 3 holds a BXAudio and type 4 a BXPhoto, and their
        // localpath names the file to delete; other types are skipped.
        for(IMMessage info : messageList) {
            if(Functions.isJson(info.content)) {
                if(info.messagetype == 3) {
                    BXAudio audioContent = HomeActivity.gson.fromJson(info.content, BXAudio.class);
                    File file = new File(audioContent.localpath);
                    file.delete();
                }
                else if(info.messagetype == 4) {
                    BXPhoto photoContent = HomeActivity.gson.fromJson(info.content, BXPhoto.class);
                    File file = new File(photoContent.localpath);
                    file.delete();
                }
            }
        }
        // Files go first because their paths are read from the message rows that are deleted here.
        HomeActivity.dbIMMessage.deleteByDialog(Integer.parseInt(item.adapter.fragment.imMessageList.get(position).get("dialog").toString()));
        HomeActivity.dbIMDialog.deleteByPrimid(Integer.parseInt(item.adapter.fragment.imMessageList.get(position).get("dialog").toString()));
        // Notification id 1 is cancelled only if the row had unread messages.
        if(Functions.getInteger(item.adapter.fragment.imMessageList.get(position).get("newnums").toString()) > 0) {
            NotificationManager notificationManager = (NotificationManager) item.adapter.fragment.getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(1);
        }
        // The row is removed only after every read of imMessageList.get(position) above, because
        // removal shifts the later rows.
        item.adapter.fragment.imMessageList.remove(position);
        item.adapter.fragment.imAdapter.notifyDataSetChanged();
    }
}
