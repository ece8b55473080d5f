/*
 * Clickable text span for the @-mentioned user in a share comment. It is drawn in the fixed colour
 * RGB (4, 109, 149) without an underline, and a click opens ProfileActivity with the comment's
 * atuserprimid as the "id" extra.
 */
package com.elnelio;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.elnelio.data.ShareComment;

class ShareCommentAtUserSpan extends ClickableSpan {

    final HomeActivity.ShareFragment fragment;

    private final ShareComment shareComment;

    ShareCommentAtUserSpan(HomeActivity.ShareFragment shareFragment, ShareComment comment) {
        fragment = shareFragment;
        shareComment = comment;
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        // The base call runs first so the default link styling is in place before the colour and
        // underline are overridden.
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
        intent.putExtra("id", shareComment.atuserprimid);
        fragment.startActivity(intent);
    }
}
