/*
 * Handles a tap on a failed share's row by placing the fragment's action panel beside that row and
 * showing it. Delete is shown only for the share's author, and the delete and resend handlers are
 * rebound to this row's position, so the panel acts on the last row tapped.
 */
package com.elnelio;

import android.view.View;
import android.widget.RelativeLayout;

import com.elnelio.lib.DisplayUtil;
import com.elnelio.setting.Setting;

class ShareSendErrorActivity$ErrorFragment$ShareAdapter$3 implements View.OnClickListener {
	final ShareSendErrorActivity.ErrorFragment.ShareAdapter adapter;
	/**
	 * Index into the fragment's shares list, fixed when this listener is created.
	 */
	private final int position;

	ShareSendErrorActivity$ErrorFragment$ShareAdapter$3(ShareSendErrorActivity.ErrorFragment.ShareAdapter adapter,int position) {
		this.adapter=adapter;
		this.position=position;
	}

	@Override
	public void onClick(View view) {
		int location[] = new int[2];
		view.getLocationOnScreen(location);
		
		int listViewLoc[] = new int[2];
		adapter.fragment.listView.getLocationOnScreen(listViewLoc);
		
		// Place the action panel level with the clicked item, relative to the list
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) adapter.fragment.adminLinearLayout.getLayoutParams();
		// Both locations are screen coordinates, so the difference is the row's offset inside the
		// list: a row at y=500 in a list at y=200 gives 300px, less 12dp; right margin is 40dp.
		lp.setMargins(0, location[1]-listViewLoc[1]-DisplayUtil.dip2px(adapter.fragment.getActivity(), 12), DisplayUtil.dip2px(adapter.fragment.getActivity(), 40), 0);
		adapter.fragment.adminLinearLayout.setVisibility(View.VISIBLE);
		// Only the author of the share may delete it
		if(adapter.fragment.shares.get(position).userprimid==Setting.userAccount.primid){
			adapter.fragment.deleteTextView.setVisibility(View.VISIBLE);
		}else{
			adapter.fragment.deleteTextView.setVisibility(View.GONE);
		}
		adapter.fragment.deleteTextView.setOnClickListener(new ShareSendErrorActivity$ErrorFragment$ShareAdapter$3$1(this, position));
		adapter.fragment.resendTextView.setOnClickListener(new ShareSendErrorActivity$ErrorFragment$ShareAdapter$3$2(this, position));
	}
}
