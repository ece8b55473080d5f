/*
 * Removes the fan in a tapped row from the user's fans. It closes the row dialog, shows the shared
 * progress bar and sends the user's own primid with the fan's userprimid. A $5$1 callback then
 * handles the reply.
 */
package com.elnelio;

import android.view.View;

import com.elnelio.lib.Functions;
import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncFans;

class HomeActivity$FansFragment$FriendAdapter$2$5 implements View.OnClickListener {
        final HomeActivity$FansFragment$FriendAdapter$2 clickAdapter;
        
        HomeActivity$FansFragment$FriendAdapter$2$5 (HomeActivity$FansFragment$FriendAdapter$2 o, final int i) {
            clickAdapter = o;
            position = i;
        }
        
        private final int position;

        @Override
        public void onClick(View v) {
            // 移除该粉丝
            clickAdapter.dialog.dismiss();
            HomeActivity.progressBar.setVisibility(View.VISIBLE);
            SyncFans syncAccount = new SyncFans(Setting.homeURL, Setting.encoding,
                    clickAdapter.friendAdapter.fansFragment.getActivity());
            // The user's own primid comes first and the fan's id second. The fan's id is parsed
            // from the row map with Functions.getInteger.
            syncAccount.removeFans(Setting.userAccount.primid, Functions.getInteger(
                    clickAdapter.friendAdapter.fansFragment.friendList.get(position).get("userprimid")
                            .toString()));
            // The callback is attached after the request has started and takes no position, since
            // the reply carries the IM record.
            syncAccount.setOnRemoveFansCallBack(new HomeActivity$FansFragment$FriendAdapter$2$5$1(this));
        }
        
    }
