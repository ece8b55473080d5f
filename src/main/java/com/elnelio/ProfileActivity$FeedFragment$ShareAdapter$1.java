/*
 * Click listener that opens ProfileActivity for the author of the share at the captured position,
 * passing that share's userprimid as the "id" extra.
 */
package com.elnelio;

import android.content.Intent;
import android.view.View;

import com.elnelio.data.Share;

class ProfileActivity$FeedFragment$ShareAdapter$1 implements View.OnClickListener {
    final ProfileActivity.FeedFragment.ShareAdapter this$2;
    private final int val$position;

    ProfileActivity$FeedFragment$ShareAdapter$1(ProfileActivity.FeedFragment.ShareAdapter adapter, int i) {
        this.this$2 = adapter;
        this.val$position = i;
    }

    public void onClick(View v) {
        Intent intent = new Intent(this.this$2.this$1.getActivity(), ProfileActivity.class);
        // The index is fixed when the listener is made, but the list is read at click time, so it
        // uses whatever share sits at that index then.
        intent.putExtra("id", ((Share) this.this$2.this$1.shares.get(this.val$position)).userprimid);
        this.this$2.this$1.startActivity(intent);
    }
}
