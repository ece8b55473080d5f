/*
 * Runs two seconds after a first tap on a photo thumbnail and shrinks the enlarged view back to 80
 * by 80 dp. It skips the resize when the fragment is no longer attached to an activity, because
 * dip2px needs that activity.
 */
package com.elnelio;

import android.widget.RelativeLayout;

import com.elnelio.lib.DisplayUtil;

	class ChatActivity$PhotoFragment$PhotoAdapter$1$1 implements Runnable{
					final ChatActivity$PhotoFragment$PhotoAdapter$1 listener;
					
					ChatActivity$PhotoFragment$PhotoAdapter$1$1(ChatActivity$PhotoFragment$PhotoAdapter$1 listener)
					{
						this.listener = listener;
					}
					
					public void run() {
						if (listener.adapter.fragment.getActivity() != null){
							listener.thisImageView.setLayoutParams(new RelativeLayout.LayoutParams(DisplayUtil.dip2px(listener.adapter.fragment.getActivity(), 80), DisplayUtil.dip2px(listener.adapter.fragment.getActivity(), 80)));
						}
					}
				}
