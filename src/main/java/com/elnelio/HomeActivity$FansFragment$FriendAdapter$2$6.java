/*
 * Built by the fans-tab row menu as the block option when the list type is 3. A click closes that
 * menu and shows the shared home progress bar. It then asks SyncFans to block this row's user for
 * the signed-in account, and the outcome goes to the $1 callback.
 */
package com.elnelio;

import android.view.View;

import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncFans;

/**
 * Adds the fan at the captured row to the block list.
 */
class HomeActivity$FansFragment$FriendAdapter$2$6 implements View.OnClickListener {
        final HomeActivity$FansFragment$FriendAdapter$2 clickAdapter;

        HomeActivity$FansFragment$FriendAdapter$2$6 (HomeActivity$FansFragment$FriendAdapter$2 o, final int i) {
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
            // The row's userprimid is read from friendList when the click happens, and parseInt
            // throws NumberFormatException unless it is a plain decimal integer.
            syncAccount.block(Setting.userAccount.primid, Integer.parseInt(clickAdapter.friendAdapter.fansFragment.friendList
                    .get(position).get("userprimid").toString()));
            syncAccount.setOnBlockCallBack(new HomeActivity$FansFragment$FriendAdapter$2$6$1(this));
        }

    }
