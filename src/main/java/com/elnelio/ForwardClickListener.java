package com.elnelio;

import android.content.Intent;
import android.view.View;

/**
 * Forward option for the text long-press dialog. It reaches the adapter and its dialog through the
 * owning long-press listener (ChatActivity$ChatFragment$ChatAdapter$22).
 */
class ForwardClickListener implements View.OnClickListener {
    private final int position;
    final ChatActivity$ChatFragment$ChatAdapter$22 owner;

    ForwardClickListener(ChatActivity$ChatFragment$ChatAdapter$22 owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onClick(View arg0) {
        owner.adapter.dialog.dismiss();
        Intent intent = new Intent(owner.adapter.fragment.getActivity(),
                ForwardActivity.class);
        intent.putExtra("id",
                owner.adapter.fragment.imMessageList.get(position).id);
        // Uses request code 100, the same as audio and photo forwarding. The activity receives the
        // result.
        owner.adapter.fragment.getActivity().startActivityForResult(intent, 100);
    }
}
