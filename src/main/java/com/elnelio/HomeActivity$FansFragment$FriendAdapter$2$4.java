/*
 * Follows the person in a tapped fan row. It closes the row dialog, shows the shared progress bar
 * and asks the server to follow that user. A $4$1 callback then handles the reply.
 */
package com.elnelio;

import android.view.View;

import com.elnelio.lib.Functions;
import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncFans;

class HomeActivity$FansFragment$FriendAdapter$2$4 implements View.OnClickListener   {
        final HomeActivity$FansFragment$FriendAdapter$2 clickAdapter;
        
        
        HomeActivity$FansFragment$FriendAdapter$2$4 (HomeActivity$FansFragment$FriendAdapter$2 o, final int i) {
            clickAdapter = o;
            position = i;
        }
        
        private final int position;
        
        @Override
        public void onClick(View arg0) {
            // 尝试关注用户
            clickAdapter.dialog.dismiss();
            HomeActivity.progressBar.setVisibility(View.VISIBLE);
            SyncFans syncAccount = new SyncFans(Setting.homeURL, Setting.encoding,
                    clickAdapter.friendAdapter.fansFragment.getActivity());
            // Unlike the unfollow, block and remove requests, this call does not pass the user's
            // own primid. It sends the target's userprimid, parsed with Functions.getInteger, and
            // the constant 1.
            syncAccount.follow(Functions.getInteger(clickAdapter.friendAdapter.fansFragment.friendList.get(position)
                    .get("userprimid").toString()), 1);
            // The callback is attached after the request has started and needs no position, since
            // the reply carries the IM record.
            syncAccount.setOnFollowCallBack(new HomeActivity$FansFragment$FriendAdapter$2$4$1(this));
        }
        
        
    }
