/*
 * Click listener that forwards a click to the adapter's avatarImageView, so tapping this view acts
 * like tapping the avatar.
 */
package com.elnelio;

import android.view.View;

class ProfileActivity$FeedFragment$ShareAdapter$2 implements View.OnClickListener {
    final ProfileActivity.FeedFragment.ShareAdapter adapter;

    ProfileActivity$FeedFragment$ShareAdapter$2(ProfileActivity.FeedFragment.ShareAdapter adapter) {
        this.adapter = adapter;
    }

    public void onClick(View v) {
        // Reads the avatarImageView field at click time and runs that view's current click
        // listener.
        this.adapter.avatarImageView.performClick();
    }
}
