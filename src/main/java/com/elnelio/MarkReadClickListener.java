/*
 * Marks one conversation as read from the long-press menu: the dialog's messages are set old in
 * the database, its stored new-message count is cleared, and the row's newnums is set to 0 before
 * the adapter redraws.
 */
package com.elnelio;

import android.view.View;

class MarkReadClickListener implements View.OnClickListener {

    final IMAdapterLongClickListener item;

    private final int position;

    MarkReadClickListener(IMAdapterLongClickListener theItem, int thePosition) {
        item = theItem;
        position = thePosition;
    }

    @Override
    public void onClick(View v) {
        item.dialog.dismiss();
        HomeActivity.initDB(item.adapter.fragment.getActivity());
        HomeActivity.dbIMMessage.setOldByDialog(Integer.parseInt(item.adapter.fragment.imMessageList.get(position).get("dialog").toString()));
        HomeActivity.dbIMDialog.setEmptyNewNumsByPrimid(Integer.parseInt(item.adapter.fragment.imMessageList.get(position).get("dialog").toString()));
        // Updating the in-memory row keeps the list in step without reloading it.
        item.adapter.fragment.imMessageList.get(position).put("newnums", 0);
        item.adapter.fragment.imAdapter.notifyDataSetChanged();
    }
}
