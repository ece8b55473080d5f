/*
 * Copies the content entry of the comment at position to the clipboard from the long-press dialog.
 * It dismisses that dialog first, then confirms the copy with a long toast.
 */
package com.elnelio;

import android.view.View;
import android.widget.Toast;

import com.elnelio.lib.Functions;

class CopyCommentClickListener implements View.OnClickListener {
	final CommentLongClickListener longClickListener;

	private final int position;

	CopyCommentClickListener(CommentLongClickListener o, int pos) {
		longClickListener = o;
		position = pos;
	}

	@Override
	public void onClick(View v) {
		longClickListener.dialog.dismiss();

		Functions.copyToClipboard(
				longClickListener.commentAdapter.adapter.shareFragment
						.getActivity(),
				longClickListener.commentAdapter.shareComments.get(position)
						.get("content").toString());

		Toast.makeText(
				longClickListener.commentAdapter.adapter.shareFragment
						.getActivity(), "复制成功", Toast.LENGTH_LONG).show();

	}

}
