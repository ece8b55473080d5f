/*
 * Blocks the fan in a tapped row through the same steps as the $16 listener. It closes the row
 * dialog, shows the shared progress bar and sends a block request with the user's own primid and
 * the fan's userprimid. A $3$1 callback then handles the reply.
 */
package com.elnelio;

import android.view.View;

import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncFans;

class HomeActivity$FansFragment$FriendAdapter$2$3 implements View.OnClickListener  {
        final HomeActivity$FansFragment$FriendAdapter$2 clickAdapter;
        
        
        HomeActivity$FansFragment$FriendAdapter$2$3 (HomeActivity$FansFragment$FriendAdapter$2 o, final int i) {
            clickAdapter = o;
            position = i;
        }
        
        private final int position;

        @Override
        public void onClick(View v) {
            // 将粉丝加入到黑名单
            clickAdapter.dialog.dismiss();
            HomeActivity.progressBar.setVisibility(View.VISIBLE);
            SyncFans syncAccount = new SyncFans(Setting.homeURL, Setting.encoding,
                    clickAdapter.friendAdapter.fansFragment.getActivity());
            // The fan id is parsed with Integer.parseInt, not Functions.getInteger, so a
            // non-integer userprimid throws here before any request is sent.
            syncAccount.block(Setting.userAccount.primid, Integer.parseInt(clickAdapter.friendAdapter.fansFragment.friendList
                    .get(position).get("userprimid").toString()));
            // The reply carries the fan's IM record, so the callback needs no position.
            syncAccount.setOnBlockCallBack(new HomeActivity$FansFragment$FriendAdapter$2$3$1(this));
        }
        
    }
