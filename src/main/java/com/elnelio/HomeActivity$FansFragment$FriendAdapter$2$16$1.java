/*
 * Handles the server's reply to blocking a fan. On status 1 it reloads login data. If the reply
 * included an IM record with a positive primid, it sends that record a block notice carrying the
 * user's own primid. Every status is then posted to a block handler bound to the fans fragment.
 */
package com.elnelio;

import android.os.RemoteException;

import com.elnelio.data.BlockList;
import com.elnelio.data.UserIM;
import com.elnelio.lib.IMFunctions;
import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncFans;

class HomeActivity$FansFragment$FriendAdapter$2$16$1 implements SyncFans.BlockCallBack {
        final HomeActivity$FansFragment$FriendAdapter$2$16 parent;
        
        HomeActivity$FansFragment$FriendAdapter$2$16$1 (HomeActivity$FansFragment$FriendAdapter$2$16 o) {
            parent = o;
            blockHandler = new HomeActivity.FansFragment.BlockHandler(parent.clickAdapter.friendAdapter.fansFragment);
        }
        
        private HomeActivity.FansFragment.BlockHandler blockHandler;

        @Override
        public void OnBlockCallBack(int arg0, BlockList arg1, UserIM arg2) {
            if (arg0 == 1) {
                Setting.getLoginData();
                
                // The IM record comes from the server reply, not the local store. A primid of zero
                // or less skips the notice, but the status is still posted.
                if (arg2.primid > 0) {
                    try {
                        HomeActivity.iElneLioIMService.iSendMessage(HomeActivity.iElneLioIMService.iNewSendMessage(arg2,
                                IMFunctions.getBlock(String.valueOf(Setting.userAccount.primid))));
                    }
                    catch (RemoteException e) {
                        // A failed IPC call is only logged.
                        e.printStackTrace();
                    }
                }
            }
            // The status is posted whatever the outcome, as the message's what field.
            blockHandler.obtainMessage(arg0).sendToTarget();
        }
        
    }
