/*
 * Long-press handler for a message the user sent. It vibrates briefly, builds a dialog without a
 * title, stores it in the adapter's shared dialog field, and wires the forward, delete, copy and
 * resend options to listeners. Each listener gets this object and the row position. Those
 * listeners reach the adapter, fragment and message list through the adapter field and close the
 * dialog through adapter.dialog, so the field must be set before any option is tapped. A list
 * inside the dialog shows spans taken from the message content.
 */
package com.elnelio;

import android.app.Dialog;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.elnelio.lib.Functions;

class ChatActivity$ChatFragment$ChatAdapter$22 implements View.OnLongClickListener {
    final ChatActivity.ChatFragment.ChatAdapter adapter;
    private final int position;

    ChatActivity$ChatFragment$ChatAdapter$22(ChatActivity.ChatFragment.ChatAdapter adapter, int i) {
        this.adapter = adapter;
        this.position = i;
    }

    @Override
    public boolean onLongClick(View view) {
        ((Vibrator) this.adapter.fragment.getActivity().getSystemService("vibrator")).vibrate(100);
        // Each long press replaces adapter.dialog. The option listeners dismiss whichever dialog
        // the field holds when they are clicked.
        this.adapter.dialog = new Dialog(this.adapter.fragment.getActivity());
        this.adapter.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View dialogView = LayoutInflater.from(this.adapter.fragment.getActivity()).inflate(R.layout.layer_chat_me_text_option, null);
        this.adapter.dialog.setContentView(dialogView);
        this.adapter.dialog.show();
        TextView titleView = (TextView) dialogView.findViewById(R.id.chattextoption_layer_title);
        TextView forwardView = (TextView) dialogView.findViewById(R.id.chattextoption_layer_forward);
        TextView copyView = (TextView) dialogView.findViewById(R.id.chattextoption_layer_copy);
        TextView deleteView = (TextView) dialogView.findViewById(R.id.chattextoption_layer_delete);
        TextView resendView = (TextView) dialogView.findViewById(R.id.chattextoption_layer_resend);
        ListView spanListView = (ListView) dialogView.findViewById(R.id.chattextoption_layer_span);
        titleView.setText("我");
        forwardView.setOnClickListener(new ForwardClickListener(this, this.position));
        deleteView.setOnClickListener(new ChatActivity$ChatFragment$ChatAdapter$22$2(this, this.position));
        copyView.setOnClickListener(new ChatActivity$ChatFragment$ChatAdapter$22$3(this, this.position));
        resendView.setOnClickListener(new ChatActivity$ChatFragment$ChatAdapter$22$4(this, this.position));
        // Functions.getSpanFromContent derives the spans from the message content. SpanAdapter is
        // an inner class of the adapter, so it is created with adapter.new.
        spanListView.setAdapter(this.adapter.new SpanAdapter(Functions.getSpanFromContent(this.adapter.fragment.imMessageList.get(this.position).content)));
        // Returning true consumes the long press, so the view does not also deliver its
        // normal click on release.
        return true;
    }
}
