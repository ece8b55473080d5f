/*
 * Cancels the user's follow of the person in a tapped fan row. It closes the row dialog, shows the
 * shared progress bar and sends the server the user's own primid and the row's userprimid. A $2$1
 * callback then handles the reply.
 */
package com.elnelio;

import android.view.View;

import com.elnelio.lib.Functions;
import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncFans;

class HomeActivity$FansFragment$FriendAdapter$2$2 implements View.OnClickListener   {
        final HomeActivity$FansFragment$FriendAdapter$2 clickAdapter;
        
        HomeActivity$FansFragment$FriendAdapter$2$2 (HomeActivity$FansFragment$FriendAdapter$2 o, final int i) {
            clickAdapter = o;
            position = i;
        }
        
        private final int position;

        @Override
        public void onClick(View v) {
            // 取消与用户的粉丝关系
            clickAdapter.dialog.dismiss();
            HomeActivity.progressBar.setVisibility(View.VISIBLE);
            SyncFans syncAccount = new SyncFans(Setting.homeURL, Setting.encoding,
                    clickAdapter.friendAdapter.fansFragment.getActivity());
            // The user's own primid comes first and the target's id second. The target's id is
            // parsed from the row map with Functions.getInteger.
            syncAccount.unFollow(Setting.userAccount.primid, Functions.getInteger(
                    clickAdapter.friendAdapter.fansFragment.friendList.get(position).get("userprimid")
                            .toString()));
            // The callback is attached after the request has started.
            syncAccount.setOnUnFollowCallBack(new HomeActivity$FansFragment$FriendAdapter$2$2$1(this));
        }
        
    }
