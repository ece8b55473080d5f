/*
 * Shows a small action dialog when a comment in a share's comment list is long-pressed. The
 * listener vibrates for 100 ms, then inflates a titleless dialog holding a copy entry and a delete
 * entry. Each entry gets its own click listener, built from this object and the comment's
 * position. The delete entry is shown only to the share's owner or the comment's author.
 */
package com.elnelio;

import android.app.Dialog;
import android.content.Context;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.elnelio.lib.Functions;
import com.elnelio.setting.Setting;

class CommentLongClickListener implements View.OnLongClickListener {
	final HomeActivity.ShareFragment.ShareAdapter.CommentAdapter commentAdapter;

	Dialog dialog;
	/**
	 * Index into commentAdapter.shareComments, fixed when the listener is created.
	 */
	private final int position;
	private TextView copyTextView;
	private TextView deleteTextView;

	CommentLongClickListener(HomeActivity.ShareFragment.ShareAdapter.CommentAdapter commentAdapter,
							 int position) {
		this.commentAdapter = commentAdapter;
		this.position = position;
		dialog = null;
		copyTextView = null;
		deleteTextView = null;
	}

	@Override
	public boolean onLongClick(View v) {
		((Vibrator) commentAdapter.shareAdapter.shareFragment.getActivity().
				getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);
		// A new dialog is built on every long press and replaces whatever the field held before.
		dialog = new Dialog(commentAdapter.shareAdapter.shareFragment.getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View dialogView = LayoutInflater.from(commentAdapter.shareAdapter.shareFragment.getActivity()).
				inflate(R.layout.layer_home_share_comment, null);
		dialog.setContentView(dialogView);
		dialog.show();

		// The entries are looked up in the inflated dialogView, after the dialog has been shown.
		copyTextView = (TextView) dialogView.findViewById(R.id.homesharecomment_layer_copy);
		deleteTextView = (TextView) dialogView.findViewById(R.id.homesharecomment_layer_delete);

		copyTextView.setOnClickListener(new CopyCommentClickListener(this, position));

		// Only the share owner or the comment author may delete the comment
		if (commentAdapter.shareAdapter.shareFragment.shares.get(commentAdapter.sharePosition).userprimid != Setting.userAccount.primid &&
				Functions.getInteger(commentAdapter.shareComments.get(position).get("userprimid").toString()) != Setting.userAccount.primid) {
			// The comment's userprimid is read from its string form through Functions.getInteger.
			// Example: if the share's userprimid is 7, the comment's is "9" and the account's
			// primid is 5, both tests are true, so delete is hidden.
			deleteTextView.setVisibility(View.GONE);
		} else {
			deleteTextView.setVisibility(View.VISIBLE);
		}
		// The listener is attached in both cases, but a GONE entry cannot be clicked.
		deleteTextView.setOnClickListener(new DeleteCommentClickListener(this, position));
		// Returning true consumes the long press, so the view's ordinary click does not fire on
		// release.
		return true;
	}
}
