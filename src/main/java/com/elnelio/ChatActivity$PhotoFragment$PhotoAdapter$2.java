/*
 * Handles a long press on a photo picker item by opening the photo viewer over a window of nearby
 * grid photos. It sets "iscut" to 1 and uses request code 300 on the host activity. Item 0 is
 * excluded: pressing it returns false, so the press is not consumed.
 */
package com.elnelio;

import android.app.Service;
import android.content.Intent;
import android.os.Vibrator;
import android.view.View;

import java.util.ArrayList;
import java.util.Map;

	class ChatActivity$PhotoFragment$PhotoAdapter$2 implements View.OnLongClickListener{
		final ChatActivity.PhotoFragment.PhotoAdapter adapter;
		private final int position;
		
		ChatActivity$PhotoFragment$PhotoAdapter$2(ChatActivity.PhotoFragment.PhotoAdapter adapter, int position)
	{
			this.adapter = adapter;
			this.position = position;
		}
		
		public boolean onLongClick(View view){
			if(position!=0){
				Vibrator vbr = (Vibrator) adapter.fragment.getActivity().getSystemService(Service.VIBRATOR_SERVICE);
				vbr.vibrate(100);
				
				Intent intent = new Intent(adapter.fragment.getActivity(), ViewPhotoActivity.class);

				ArrayList<String> thePaths = new ArrayList<String>();
				ArrayList<String> theNames = new ArrayList<String>();
				ArrayList<String> theThumbs = new ArrayList<String>();
				
				// a window of up to 8 photos around the pressed one, skipping item 0
				int begin = position-4;
				// Clamping begin to 1 keeps item 0 out, and end is begin plus 8, cut to the list
				// size. Position 2 gives items 1 to 9 with default 1, and position 10 in 12 items
				// gives 6 to 12 with default 4.
				if(begin <= 0) begin = 1;
				int end = begin+8;
				if(end > adapter.fragment.images.size()) end = adapter.fragment.images.size();
				
				for(int i=begin;i<end;i++){
					thePaths.add("file://"+(((Map)adapter.fragment.images.get(i)).get("path").toString()));
					theThumbs.add("file://"+(((Map)adapter.fragment.images.get(i)).get("path").toString()));
					theNames.add("");
				}
					
				intent.putStringArrayListExtra("path", thePaths);
				intent.putStringArrayListExtra("thumb", theThumbs);
				intent.putStringArrayListExtra("name", theNames);
				// Since begin lies between position-4 and position, and end is past position for
				// any valid index, this default always points at the pressed photo.
				intent.putExtra("default", (position-begin));
				intent.putExtra("iscut", 1);
					
				adapter.fragment.getActivity().startActivityForResult(intent,300);
				// Consumed, so the photo's click (which sends it) does not also run on release.
				return true;
			}
			
			return false;
		}
		
	}
