/*
 * Click listener bound to one row of the detail fragment's user adapter. It opens ProfileActivity
 * for that row's user and passes the row's "primid" value as an int "id" extra.
 */
package com.elnelio;

import android.content.Intent;
import android.view.View;

class PromotionDetailActivity$DetailFragment$UserAdapter$1
        implements View.OnClickListener {
    final PromotionDetailActivity.DetailFragment.UserAdapter adapter;
    /**
     * Row index captured when the listener was created; it indexes the fragment's userList at
     * click time.
     */
    private final int position;

    PromotionDetailActivity$DetailFragment$UserAdapter$1(
            PromotionDetailActivity.DetailFragment.UserAdapter adapter,
            int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        final Intent intent = new Intent(adapter.fragment.getActivity(),
                ProfileActivity.class);
        // The value is turned into a string and parsed, so a non-numeric primid throws
        // NumberFormatException and the profile is not opened.
        intent.putExtra("id", Integer.parseInt(adapter.fragment.userList
                .get(this.position).get("primid").toString()));

        adapter.fragment.startActivity(intent);
    }
}
