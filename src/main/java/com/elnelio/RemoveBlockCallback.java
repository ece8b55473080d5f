package com.elnelio;

import static com.elnelio.ProfileActivity.initData;

import com.elnelio.ProfileActivity.AboutFragment.RemoveBlockHandler;
import com.elnelio.sync.SyncFans;

/**
 * Reloads profile data whatever the result, then hands the result code to the handler.
 */
class RemoveBlockCallback implements SyncFans.RemoveBlockCallBack {
	
	final RemoveBlockClickListener listener;
	
	RemoveBlockCallback(RemoveBlockClickListener listener) {
		this.listener = listener;
		removeBlockHandler = new RemoveBlockHandler(listener.fragment);
	}

	private RemoveBlockHandler removeBlockHandler;

	@Override
	public void OnRemoveBlockCallBack(int arg0) {
		initData();

		removeBlockHandler.obtainMessage(arg0).sendToTarget();
	}

}
