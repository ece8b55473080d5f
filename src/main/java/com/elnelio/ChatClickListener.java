package com.elnelio;

import static com.elnelio.ProfileActivity.dbUserIM;
import static com.elnelio.ProfileActivity.id;
import static com.elnelio.ProfileActivity.initDB;
import static com.elnelio.ProfileActivity.userAccount;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.elnelio.ProfileActivity.AboutFragment;

class ChatClickListener implements OnClickListener {
	
	final AboutFragment fragment;
	
	ChatClickListener(AboutFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		// When opened from a chat, finishing returns to it instead of stacking another chat
		// screen. A missing extra reads as 0.
		if (fragment.getActivity().getIntent().getIntExtra("fromchat", 0) == 1) {
			fragment.getActivity().finish();
		} else {
			// The database is initialised before dbUserIM is read.
			initDB(fragment.getActivity());

			Intent intent = new Intent(fragment.getActivity(), ChatActivity.class);
			intent.putExtra(
					"imuserid",
					dbUserIM.getInfoArr(userAccount.type, id).userid);
			intent.putExtra("fromprofile", 1);
			fragment.startActivity(intent);
		}
	}

}
