/*
 * Handles the server's reply to removing a fan. On status 1 it reloads login data. If the returned
 * IM record has a positive primid, it sends that record a removal notice carrying the user's own
 * primid. Every status is then posted to a RemoveFansHandler bound to the fans fragment.
 */
package com.elnelio;

import android.os.RemoteException;

import com.elnelio.data.UserIM;
import com.elnelio.lib.IMFunctions;
import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncFans;

class HomeActivity$FansFragment$FriendAdapter$2$5$1 implements SyncFans.RemoveFansCallBack {
        final HomeActivity$FansFragment$FriendAdapter$2$5 parent;

        HomeActivity$FansFragment$FriendAdapter$2$5$1 (HomeActivity$FansFragment$FriendAdapter$2$5 o) {
            parent = o;
            // The handler is created once, when the callback is built, for the fragment that owns
            // the row.
            removeFansHandler = new HomeActivity.FansFragment.RemoveFansHandler(parent.clickAdapter.friendAdapter.fansFragment);
        }
        
        private HomeActivity.FansFragment.RemoveFansHandler removeFansHandler;
        
        @Override
        public void OnRemoveFansCallBack(int arg0, UserIM arg1) {
            if (arg0 == 1) {
                // 移除粉丝成功后通过IM通知对方
                Setting.getLoginData();
                
                // A primid of zero or less means no notice is sent, but the status is still posted
                // below.
                if (arg1.primid > 0) {
                    try {
                        HomeActivity.iElneLioIMService.iSendMessage(HomeActivity.iElneLioIMService.iNewSendMessage(arg1,
                                IMFunctions.getFansRemoveFans(String.valueOf(Setting.userAccount.primid))));
                    }
                    catch (RemoteException e) {
                        // A failed IPC call is only logged.
                        e.printStackTrace();
                    }
                }
            }
            
            // The status is posted on every path, as the message's what field.
            removeFansHandler.obtainMessage(arg0).sendToTarget();
        }
        
    }
