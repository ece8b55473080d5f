/*
 * Opens ProfileActivity for one row of the info fragment's user list, passing that row's primid as
 * an int extra named id.
 */
package com.elnelio;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.elnelio.XActivity.InfoFragment.UserAdapter;

	class XInfoUserItemClickListener implements OnClickListener {

		final UserAdapter adapter;
		private final int position;
		
		XInfoUserItemClickListener(UserAdapter adapter, int position) {

			this.adapter = adapter;
			this.position = position;
		}

		public void onClick(View view) {

			Intent intent = new Intent(adapter.fragment.getActivity(),
					ProfileActivity.class);

			// The primid value must be a decimal integer string, or parseInt throws
			// NumberFormatException.
			intent.putExtra("id", Integer
					.parseInt(adapter.fragment.userList.get(position).get("primid")
							.toString()));

			adapter.fragment.startActivity(intent);
		}
	}
