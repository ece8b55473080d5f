/*
 * Holds the friend adapter and the menu dialog, which the menu actions here dismiss before they
 * run.
 */
package com.elnelio;

import android.app.AlertDialog;

import com.elnelio.HomeActivity.FansFragment.FriendAdapter;

class FriendAdapterMenu
{
	final FriendAdapter adapter;
	AlertDialog dialog;
	
	FriendAdapterMenu(FriendAdapter adapter)
	{
		this.adapter = adapter;
	}
}
