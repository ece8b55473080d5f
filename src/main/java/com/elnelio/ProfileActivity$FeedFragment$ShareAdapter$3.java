package com.elnelio;

import android.content.Intent;
import android.view.View;

import com.elnelio.data.Share;

class ProfileActivity$FeedFragment$ShareAdapter$3 implements View.OnClickListener {
    final ProfileActivity.FeedFragment.ShareAdapter this$2;
    private final int val$position;

    ProfileActivity$FeedFragment$ShareAdapter$3(ProfileActivity.FeedFragment.ShareAdapter adapter, int i) {
        this.this$2 = adapter;
        this.val$position = i;
    }

    /**
     * Opens the share's detail screen. Here the id extra is the share's own primid, not the
     * poster's userprimid.
     */
    public void onClick(View v) {
        Intent intent = new Intent(this.this$2.this$1.getActivity(), ShareDetailActivity.class);
        intent.putExtra("id", ((Share) this.this$2.this$1.shares.get(this.val$position)).primid);
        this.this$2.this$1.startActivity(intent);
    }
}
