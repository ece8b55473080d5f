/*
 * Posts an empty message to the fragment's initHandler, so the start-up work runs on that
 * handler's thread.
 */
package com.elnelio;

import com.elnelio.XActivity.PlaceFragment;

class PlaceInitRunnable implements Runnable{
		
	final PlaceFragment fragment;
		
	PlaceInitRunnable(PlaceFragment fragment){

		this.fragment = fragment;			
	}

		public void run() {

			fragment.initHandler.obtainMessage().sendToTarget();
		}
	}
