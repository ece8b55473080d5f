/*
 * Handles a tap on an item of the photo picker grid. Sending is refused with a vibration and a
 * toast when the chat partner only accepts friends or is on the block list. The "TAKE_PHOTO" item
 * launches the camera. Any other item needs two taps within two seconds: the first tap enlarges
 * the thumbnail and arms the state kept in this listener, and the second sends the photo's path.
 */
package com.elnelio;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.elnelio.lib.DisplayUtil;
import com.elnelio.lib.Env;

import java.io.File;
import java.util.Map;

	class ChatActivity$PhotoFragment$PhotoAdapter$1 implements View.OnClickListener{
		final ChatActivity.PhotoFragment.PhotoAdapter adapter;
		private final int position;
		
		/**
		 * The tap state lives in this listener instance, so a second tap only counts when it
		 * reaches the same instance; -1 means no photo is armed.
		 */
		private long lastClickSendTime = 0;
		private int lastClickPosition = -1;
		ImageView thisImageView = null;
		
		ChatActivity$PhotoFragment$PhotoAdapter$1(ChatActivity.PhotoFragment.PhotoAdapter adapter, int position)
		{
			this.adapter = adapter;
			this.position = position;
		}
		
		public void onClick(View view){
			if(!ChatActivity.isFriend)
			{
				Vibrator vbr = (Vibrator) adapter.fragment.getActivity().getSystemService(Service.VIBRATOR_SERVICE);
				vbr.vibrate(300);
				
				Toast toast = Toast.makeText(adapter.fragment.getActivity(), "发送失败，该用户只接收好友信息", Toast.LENGTH_LONG);
				toast.show();
				
				return;
			}
			
			if(ChatActivity.isBlock){
				Vibrator vbr = (Vibrator) adapter.fragment.getActivity().getSystemService(Service.VIBRATOR_SERVICE);
				vbr.vibrate(300);
				
				Toast toast = Toast.makeText(adapter.fragment.getActivity(), "发送失败，该用户在你的黑名单中", Toast.LENGTH_LONG);
				toast.show();
				
				return;
			}
			//isfriend,is notblock
			if(((Map)adapter.fragment.images.get(position)).get("path").toString().equals("TAKE_PHOTO")){
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				
				String filename = "elnelio_" + System.currentTimeMillis() + ".jpg";
				
				// The same directory and file name go into capturePath and into EXTRA_OUTPUT, so
				// capturePath names the file the camera is asked to write.
				adapter.fragment.capturePath = Env.getTmpDir(adapter.fragment.getActivity()) + filename;
				
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
	                Uri.fromFile(new File(Env.getTmpDir(adapter.fragment.getActivity()), filename)));
				
				adapter.fragment.startActivityForResult(intent, 1);
			}else{
				// a second tap on the same photo within 2 seconds sends it
				if(position == lastClickPosition && System.currentTimeMillis() - lastClickSendTime <= 2000){
					// Shows the progress bar and switches the pager to page 0 before sending; the
					// picked path and the partner's IM id go to ChatActivity.sendPhoto.
					ChatActivity.progressBar.setVisibility(View.VISIBLE);
					
					ChatActivity.viewPager.setCurrentItem(0);
					
					ChatActivity.sendPhoto(ChatActivity.chatUserIM, ((Map)adapter.fragment.images.get(position)).get("path").toString(), adapter.fragment.getActivity());
				}else{
					Toast toast = Toast.makeText(adapter.fragment.getActivity(), "再按一次，发送该图片", Toast.LENGTH_LONG);
					toast.show();
					
					Vibrator vbr = (Vibrator) adapter.fragment.getActivity().getSystemService(Service.VIBRATOR_SERVICE);
					vbr.vibrate(100);
					
					// Arming records the position and time that the check above compares against;
					// for example, a second tap 1500 ms later sends, while one 2500 ms later arms
					// again.
					lastClickPosition = position;
					lastClickSendTime = System.currentTimeMillis();
					
					thisImageView = (ImageView)view;
					// Enlarges the tapped thumbnail to 100 by 100 dp; a Runnable posted for 2000
					// ms, the same as the send window, sets it back to 80 dp.
					thisImageView.setLayoutParams(new RelativeLayout.LayoutParams(DisplayUtil.dip2px(adapter.fragment.getActivity(), 100), DisplayUtil.dip2px(adapter.fragment.getActivity(), 100)));
					(new Handler()).postDelayed(new ChatActivity$PhotoFragment$PhotoAdapter$1$1(this),2000);
				}
			}
		}
		
	}
