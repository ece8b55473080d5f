/*
 * Clickable text span for the author of a share comment. It is drawn in the fixed colour RGB (4,
 * 109, 149) without an underline, and a click opens ProfileActivity with the comment's userprimid
 * as the "id" extra.
 */
package com.elnelio;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.elnelio.data.ShareComment;

class ShareCommentUserSpan extends ClickableSpan {

    final HomeActivity.ShareFragment fragment;

    private final ShareComment shareComment;

    ShareCommentUserSpan(HomeActivity.ShareFragment shareFragment, ShareComment comment) {
        fragment = shareFragment;
        shareComment = comment;
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        // super applies the default link styling first; the colour and underline settings that
        // follow replace it.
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
        intent.putExtra("id", shareComment.userprimid);
        fragment.startActivity(intent);
    }
}
