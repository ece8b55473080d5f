package com.elnelio;

import static com.elnelio.ProfileActivity.id;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.elnelio.ProfileActivity.AboutFragment;

class AddRequestClickListener implements OnClickListener {
	
	final AboutFragment fragment;
	
	AddRequestClickListener(AboutFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(fragment.getActivity(), RequestActivity.class);
		intent.putExtra("id", id);
		// Started from the fragment, so the result comes back to the fragment with request code 1.
		fragment.startActivityForResult(intent, 1);
	}

}
