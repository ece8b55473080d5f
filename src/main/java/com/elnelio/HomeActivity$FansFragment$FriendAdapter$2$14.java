/*
 * Opens a chat with the fan chosen from a row's dialog. After closing the dialog, it maps the
 * row's userprimid to a local account, then to that account's IM record. It starts ChatActivity
 * with the record's userid under the "imuserid" extra.
 */
package com.elnelio;

import android.content.Intent;
import android.view.View;

import com.elnelio.data.UserAccount;
import com.elnelio.data.UserIM;
import com.elnelio.lib.Functions;

class HomeActivity$FansFragment$FriendAdapter$2$14 implements View.OnClickListener {
        final HomeActivity$FansFragment$FriendAdapter$2 clickAdapter;
        
        
        HomeActivity$FansFragment$FriendAdapter$2$14 (HomeActivity$FansFragment$FriendAdapter$2 o, final int i) {
            clickAdapter = o;
            position = i;
        }
        
        private final int position;

        @Override
        public void onClick(View v) {
            // 打开与该粉丝的聊天界面
            clickAdapter.dialog.dismiss();
            // The row map holds userprimid as an object. It is turned into text and parsed by
            // Functions.getInteger.
            UserAccount accountLoc = HomeActivity.dbUserAccount.getInfoByPrimid(Functions.getInteger(
                    clickAdapter.friendAdapter.fansFragment.friendList.get(position).get("userprimid")
                            .toString()));
            
            // The IM store is keyed by both account type and primid, so both values come from the
            // account found above.
            UserIM objUserIM = HomeActivity.dbUserIM.getInfoArr(accountLoc.type, accountLoc.primid);
            
            Intent intent = new Intent(clickAdapter.friendAdapter.fansFragment.getActivity(), ChatActivity.class);
            intent.putExtra("imuserid", objUserIM.userid);
            clickAdapter.friendAdapter.fansFragment.startActivity(intent);
        }
        
    }
