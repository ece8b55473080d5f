/*
 * Menu action that dismisses the dialog and opens RequestActivity with request code 1, passing the
 * row's "userprimid", converted by Functions.getInteger, as the "id" extra, so the result returns
 * to the fragment.
 */
package com.elnelio;

import android.content.Intent;
import android.view.View;

import com.elnelio.lib.Functions;

class FriendAdapterRequestClickListener implements View.OnClickListener
{
	final FriendAdapterMenu menu;
	private final int position;
	
	FriendAdapterRequestClickListener(FriendAdapterMenu menu, int position)
	{
		this.menu = menu;
		this.position = position;
	}

	@Override
	public void onClick(View arg0)
	{
		menu.dialog.dismiss();
        Intent intent = new Intent(menu.adapter.fragment.getActivity(), RequestActivity.class);
        intent.putExtra("id", Functions.getInteger(menu.adapter.fragment.friendList.get(position).get("userprimid").toString()));
        menu.adapter.fragment.startActivityForResult(intent, 1);
	}

}
