package com.elnelio;

import com.elnelio.sync.SyncFans;

import java.util.Map;

class FriendAdapterDeleteVisitCallBack implements SyncFans.VisitDeleteCallBack
{
	final FriendAdapterDeleteVisitClickListener listener;
	private final Map<String, Object> item;
	
	FriendAdapterDeleteVisitCallBack(FriendAdapterDeleteVisitClickListener listener, int position)
	{
		this.listener = listener;
		this.item = listener.menu.adapter.fragment.friendList.get(position);
	}

	@Override
	public void OnVisitDeleteCallBack(int arg0)
	{
		if (arg0 == 1)
		{
	        // Only after code 1 is the row captured on click removed, on the
	        // main thread (as the list's adapter needs) before the handler's message.
	        listener.deleteVisitHandler.post(new Runnable() {
	        	@Override
	        	public void run() {
	        		listener.menu.adapter.fragment.friendList.remove(item);
	        	}
	        });
		}
		listener.deleteVisitHandler.obtainMessage(arg0).sendToTarget();
	}

}
