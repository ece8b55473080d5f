/*
 * Opens ProfileActivity for the friend at a fixed list position, passing that row's "userprimid",
 * parsed with Integer.parseInt, as the integer extra "id". The row is read from the fragment's
 * list at click time, not at construction.
 */
package com.elnelio;

import android.content.Intent;
import android.view.View;

import com.elnelio.HomeActivity.FansFragment.FriendAdapter;

class FriendAdapterProfileClickListener implements View.OnClickListener
{
	final FriendAdapter adapter;
	private final int position;
	
	FriendAdapterProfileClickListener(FriendAdapter adapter, int position)
	{
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View arg0)
	{
		Intent intent = new Intent(adapter.fragment.getActivity(), ProfileActivity.class);
		intent.putExtra("id", Integer.parseInt(adapter.fragment.friendList.get(position).get("userprimid").toString()));
		adapter.fragment.startActivity(intent);
	}

}
