/*
 * Runs the same two-tap send as the other listener on this adapter. Both read and write the
 * fragment's playPos, so arming a position through one listener lets a tap through the other on
 * the same position send.
 */
package com.elnelio;

import android.app.Service;
import android.os.Vibrator;
import android.view.View;
import android.widget.Toast;

import com.elnelio.data.TiaoXi;

	class ChatActivity$TiaoXiFragment$TiaoXiAdapter$2 implements View.OnClickListener{
		final ChatActivity.TiaoXiFragment.TiaoXiAdapter adapter;
		private final int position;
		ChatActivity$TiaoXiFragment$TiaoXiAdapter$2(ChatActivity.TiaoXiFragment.TiaoXiAdapter adapter, int position)
		{
			this.adapter = adapter;
			this.position = position;
		}
		
		public void onClick(View view) {
			// Any other armed position, or -1, makes this tap arm instead of send;
			// notifyDataSetChanged redraws the list after each change of playPos.
			if(adapter.fragment.playPos != position){
				Toast toast = Toast.makeText(adapter.fragment.getActivity(), "再按一次发送该调戏", Toast.LENGTH_LONG);
				toast.show();
				
				Vibrator vbr = (Vibrator) adapter.fragment.getActivity().getSystemService(Service.VIBRATOR_SERVICE);
				vbr.vibrate(100);
				
				adapter.fragment.playPos = position;
				adapter.fragment.tiaoXiAdapter.notifyDataSetChanged();
				return;
			}
	
			// Clearing to -1 before the send means a later tap on this item has to arm it again.
			adapter.fragment.playPos = -1;
			adapter.fragment.tiaoXiAdapter.notifyDataSetChanged();
		
			adapter.fragment.tiaoXi(((TiaoXi)adapter.tiaoXiList.get(position)),ChatActivity.imuserid);
			
		}
	}
