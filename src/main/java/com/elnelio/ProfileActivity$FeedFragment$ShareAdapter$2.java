package com.elnelio;

import android.view.View;

class ProfileActivity$FeedFragment$ShareAdapter$2 implements View.OnClickListener {
    final ProfileActivity.FeedFragment.ShareAdapter this$2;

    ProfileActivity$FeedFragment$ShareAdapter$2(ProfileActivity.FeedFragment.ShareAdapter adapter) {
        this.this$2 = adapter;
    }

    /**
     * Defers to the avatar's own click handler, so both views react the same way.
     */
    public void onClick(View v) {
        this.this$2.avatarImageView.performClick();
    }
}
