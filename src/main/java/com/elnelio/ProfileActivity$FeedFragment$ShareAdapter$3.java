/*
 * Click listener that opens ShareDetailActivity for the share at the captured list position,
 * passing the share's primid as the "id" extra.
 */
package com.elnelio;

import android.content.Intent;
import android.view.View;

class ProfileActivity$FeedFragment$ShareAdapter$3 implements View.OnClickListener {
    final ProfileActivity.FeedFragment.ShareAdapter adapter;
    private final int position;

    ProfileActivity$FeedFragment$ShareAdapter$3(ProfileActivity.FeedFragment.ShareAdapter adapter, int i) {
        this.adapter = adapter;
        this.position = i;
    }

    public void onClick(View v) {
        Intent intent = new Intent(this.adapter.fragment.getActivity(), ShareDetailActivity.class);
        // The position is fixed when the listener is made, while the shares list is read at click
        // time, so the index must still be valid then.
        intent.putExtra("id", this.adapter.fragment.shares.get(this.position).primid);
        this.adapter.fragment.startActivity(intent);
    }
}
