/*
 * Clickable span for a user who liked a share. It is drawn in the fixed colour RGB (4, 109, 149)
 * without an underline, and a click opens ProfileActivity with the like's userprimid as the "id"
 * extra.
 */
package com.elnelio;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.elnelio.data.ShareLike;

class ShareLikeUserSpan extends ClickableSpan {

    final HomeActivity.ShareFragment fragment;

    private final ShareLike shareLike;

    ShareLikeUserSpan(HomeActivity.ShareFragment shareFragment, ShareLike like) {
        fragment = shareFragment;
        shareLike = like;
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        // Calling super first keeps the default span styling, which the colour and underline lines
        // then override.
        super.updateDrawState(textPaint);
        textPaint.setColor(Color.rgb(4, 109, 149));
        textPaint.setUnderlineText(false);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(
                fragment.getActivity(),
                ProfileActivity.class
        );
        intent.putExtra("id", shareLike.userprimid);
        fragment.startActivity(intent);
    }
}
