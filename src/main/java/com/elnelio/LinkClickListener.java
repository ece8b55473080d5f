/*
 * Acts on a tap on a text message by testing its content. A mobile or telephone number opens the
 * dialer prefilled through a tel: URI. A URI opens WebViewerActivity with the content as the url
 * extra. Any other content does nothing.
 */
package com.elnelio;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.elnelio.lib.Functions;

class LinkClickListener implements View.OnClickListener {
    private final int position;
    final ChatActivity.ChatFragment.ChatAdapter adapter;

    LinkClickListener(ChatActivity.ChatFragment.ChatAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View arg0) {
        // The phone checks run first, so content that matches both a number pattern and a URI
        // pattern is dialed rather than opened.
        if (Functions.isMobileNumber(adapter.fragment.imMessageList
                .get(position).content)
                || Functions.isTel(adapter.fragment.imMessageList
                .get(position).content)) {
            adapter.fragment.startActivity(new Intent("android.intent.action.DIAL", Uri
                    .parse("tel:"
                            + adapter.fragment.imMessageList.get(position).content)));
        } else if (Functions.isURI(adapter.fragment.imMessageList
                .get(position).content)) {
            Intent intent = new Intent(adapter.fragment.getActivity(),
                    WebViewerActivity.class);
            intent.putExtra("url",
                    adapter.fragment.imMessageList.get(position).content);
            adapter.fragment.startActivity(intent);
        }
    }
}
