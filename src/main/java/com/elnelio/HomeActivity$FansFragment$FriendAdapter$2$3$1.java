/*
 * Handles the server's reply to blocking a fan chosen through the $3 listener, in the same way as
 * the $16$1 callback. On status 1 it reloads login data. If the returned IM record has a positive
 * primid, it sends that record a block notice with the user's own primid. Every status is then
 * posted to a BlockHandler bound to the fans fragment.
 */
package com.elnelio;

import android.os.RemoteException;

import com.elnelio.data.BlockList;
import com.elnelio.data.UserIM;
import com.elnelio.lib.IMFunctions;
import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncFans;

class HomeActivity$FansFragment$FriendAdapter$2$3$1 implements SyncFans.BlockCallBack {
        final HomeActivity$FansFragment$FriendAdapter$2$3 parent;
        
        
        HomeActivity$FansFragment$FriendAdapter$2$3$1 (HomeActivity$FansFragment$FriendAdapter$2$3 o) {
            parent = o;
            blockHandler = new HomeActivity.FansFragment.BlockHandler(parent.clickAdapter.friendAdapter.fansFragment);
        }

        private HomeActivity.FansFragment.BlockHandler blockHandler;
        @Override
        public void OnBlockCallBack(int arg0, BlockList arg1, UserIM arg2) {
            if (arg0 == 1) {
                Setting.getLoginData();
                // Only a positive primid in the returned IM record leads to a notice. Other values
                // fall through to the posting below.
                if (arg2.primid > 0) {
                    try {
                        HomeActivity.iElneLioIMService.iSendMessage(HomeActivity.iElneLioIMService.iNewSendMessage(arg2,
                                IMFunctions.getBlock(String.valueOf(Setting.userAccount.primid))));
                    }
                    catch (RemoteException e) {
                        // A failed IPC call is only logged, and the status is still posted.
                        e.printStackTrace();
                    }
                }
            }
            
            // The status becomes the message's what field whatever the outcome.
            blockHandler.obtainMessage(arg0).sendToTarget();
        }
        
    }
