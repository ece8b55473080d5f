/*
 * On a long press of a conversation row, vibrates briefly and shows a dialog without a title that
 * offers four actions: mark read, set default, empty and delete. Each action listener gets this
 * object, so it can reach the dialog to dismiss it and can reach the adapter, fragment and row
 * list. Which actions are visible depends on the row's newnums, nums and parentid values and on
 * its position.
 */
package com.elnelio;

import android.app.Dialog;
import android.content.Context;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

class IMAdapterLongClickListener implements View.OnLongClickListener {

    final HomeActivity.IMFragment.IMAdapter adapter;

    private final int position;

    /**
     * A new dialog is created on each long press and kept here so the action listeners can dismiss
     * it; it is null until the first press.
     */
    Dialog dialog;
    private TextView titleTextView;
    private TextView readTextView;
    private TextView defaultTextView;
    private TextView emptyTextView;
    private TextView deleteTextView;

    IMAdapterLongClickListener(HomeActivity.IMFragment.IMAdapter theAdapter, int thePosition) {
        adapter = theAdapter;
        position = thePosition;
        dialog = null;
        titleTextView = null;
        readTextView = null;
        defaultTextView = null;
        emptyTextView = null;
        deleteTextView = null;
    }

    @Override
    public boolean onLongClick(View v) {
        ((Vibrator)adapter.fragment.getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);
        dialog = new Dialog(adapter.fragment.getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater
                .from(adapter.fragment.getActivity())
                .inflate(R.layout.layer_home_im, null);
        dialog.setContentView(view);
        dialog.show();
        titleTextView = (TextView)view.findViewById(R.id.homeim_layer_title);
        readTextView = (TextView)view.findViewById(R.id.homeim_layer_read);
        defaultTextView = (TextView)view.findViewById(R.id.homeim_layer_default);
        emptyTextView = (TextView)view.findViewById(R.id.homeim_layer_empty);
        deleteTextView = (TextView)view.findViewById(R.id.homeim_layer_delete);
        titleTextView.setText(adapter.fragment.imMessageList.get(position).get("name").toString());
        // Mark read is shown only when the row has unread messages, meaning newnums is above 0.
        if(Integer.parseInt(adapter.fragment.imMessageList.get(position).get("newnums").toString()) <= 0) {
            readTextView.setVisibility(View.GONE);
        }
        else {
            readTextView.setVisibility(View.VISIBLE);
        }
        // Set default is hidden for the first row (position 0) and shown for any later row.
        if(position <= 0) {
            defaultTextView.setVisibility(View.GONE);
        }
        else {
            defaultTextView.setVisibility(View.VISIBLE);
        }
        // Empty is shown only when the dialog has messages and a positive parentid; for example,
        // nums 5 with parentid 0 hides it.
        if(Integer.parseInt(adapter.fragment.imMessageList.get(position).get("nums").toString()) <= 0
                || Integer.parseInt(adapter.fragment.imMessageList.get(position).get("parentid").toString()) <= 0) {
            emptyTextView.setVisibility(View.GONE);
        }
        else {
            emptyTextView.setVisibility(View.VISIBLE);
        }
        // The listeners are attached after show(), once the views have been looked up from the
        // inflated layout.
        readTextView.setOnClickListener(new MarkReadClickListener(this, position));
        defaultTextView.setOnClickListener(new SetDefaultClickListener(this, position));
        emptyTextView.setOnClickListener(new EmptyDialogClickListener(this, position));
        deleteTextView.setOnClickListener(new DeleteDialogClickListener(this, position));
        // Returning true marks the press handled, so the view does not treat the release as a
        // normal click.
        return true;
    }
}
