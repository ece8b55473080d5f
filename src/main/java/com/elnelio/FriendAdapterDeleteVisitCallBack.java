package com.elnelio;

import com.elnelio.sync.SyncFans;

class FriendAdapterDeleteVisitCallBack implements SyncFans.VisitDeleteCallBack
{
	final FriendAdapterDeleteVisitClickListener listener;
	private final int position;
	
	FriendAdapterDeleteVisitCallBack(FriendAdapterDeleteVisitClickListener listener, int position)
	{
		this.listener = listener;
		this.position = position;
	}

	@Override
	public void OnVisitDeleteCallBack(int arg0)
	{
		if (arg0 == 1)
		{
	        // Only after code 1 is the row at the position captured on click removed, on the
	        // main thread (as the list's adapter needs) before the handler's message.
	        listener.deleteVisitHandler.post(new Runnable() {
	        	@Override
	        	public void run() {
	        		listener.menu.adapter.fragment.friendList.remove(position);
	        	}
	        });
		}
		listener.deleteVisitHandler.obtainMessage(arg0).sendToTarget();
	}

}
