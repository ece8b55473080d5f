/*
 * Opens ProfileActivity for the entry at a fixed position in the fragment's userList. It parses
 * that entry's "userprimid" into the int "id" extra, adds "fromqa" 1 and starts the activity for
 * result with request code 1.
 */
package com.elnelio;

import android.content.Intent;
import android.view.View;

class UserItemClickListener implements View.OnClickListener {

	final QAQuestionActivity.UsersFragment fragment;
	private final int position;

	UserItemClickListener(QAQuestionActivity.UsersFragment fragment, int position) {
		this.fragment = fragment;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(fragment.getActivity(),
				ProfileActivity.class);
		// A non-numeric userprimid makes parseInt throw NumberFormatException.
		intent.putExtra("id", Integer.parseInt(fragment.userList
				.get(position).get("userprimid").toString()));
		intent.putExtra("fromqa", 1);
		fragment.startActivityForResult(intent, 1);
	}
}
