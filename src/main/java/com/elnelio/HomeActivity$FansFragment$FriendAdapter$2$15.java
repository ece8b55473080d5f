/*
 * Ends the friendship with the fan in a tapped row. It closes the row dialog, shows the shared
 * progress bar and sends the server the user's own primid together with the fan's userprimid. A
 * $15$1 callback then handles the reply.
 */
package com.elnelio;

import android.view.View;

import com.elnelio.lib.Functions;
import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncFans;

class HomeActivity$FansFragment$FriendAdapter$2$15 implements View.OnClickListener {
        final HomeActivity$FansFragment$FriendAdapter$2 clickAdapter;
        
        
        HomeActivity$FansFragment$FriendAdapter$2$15 (HomeActivity$FansFragment$FriendAdapter$2 o, final int i) {
            clickAdapter = o;
            position = i;
        }
        
        private final int position;

        @Override
        public void onClick(View v) {
            // 与粉丝解除朋友关系
            clickAdapter.dialog.dismiss();
            HomeActivity.progressBar.setVisibility(View.VISIBLE);
            SyncFans syncAccount = new SyncFans(Setting.homeURL, Setting.encoding,
                    clickAdapter.friendAdapter.fansFragment.getActivity());
            // The user's own primid comes first and the fan's id second. The fan's id is parsed
            // from the row map with Functions.getInteger.
            syncAccount.unIsFriend(Setting.userAccount.primid, Functions.getInteger(
                    clickAdapter.friendAdapter.fansFragment.friendList.get(position).get("userprimid")
                            .toString()));
            // The callback gets the same position so it can look up the fan again when the reply
            // arrives.
            syncAccount.setOnUnIsFriendCallBack(new HomeActivity$FansFragment$FriendAdapter$2$15$1(this, position));
        }
        
    }
