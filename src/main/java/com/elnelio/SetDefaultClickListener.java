/*
 * Makes the chosen conversation the default by calling defaultDialog with its dialog id, then
 * posts a message to the fragment's initHandler instead of editing the row list in place.
 */
package com.elnelio;

import android.view.View;

class SetDefaultClickListener implements View.OnClickListener {

    final IMAdapterLongClickListener item;

    private final int position;

    SetDefaultClickListener(IMAdapterLongClickListener theItem, int thePosition) {
        item = theItem;
        position = thePosition;
    }

    @Override
    public void onClick(View v) {
        item.dialog.dismiss();
        HomeActivity.initDB(item.adapter.fragment.getActivity());
        HomeActivity.dbIMDialog.defaultDialog(Integer.parseInt(item.adapter.fragment.imMessageList.get(position).get("dialog").toString()));
        item.adapter.fragment.initHandler.obtainMessage().sendToTarget();
    }
}
