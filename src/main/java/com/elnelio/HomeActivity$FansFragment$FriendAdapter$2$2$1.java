/*
 * Handles the server's reply to unfollowing a user from a fan row. On status 1 it reloads login
 * data. If the returned IM record has a positive primid, it sends that record an unfollow notice
 * carrying the user's own primid. Every status is then posted to a CancelHandler bound to the fans
 * fragment.
 */
package com.elnelio;

import android.os.RemoteException;

import com.elnelio.data.UserIM;
import com.elnelio.lib.IMFunctions;
import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncFans;

class HomeActivity$FansFragment$FriendAdapter$2$2$1 implements SyncFans.UnFollowCallBack {
        final HomeActivity$FansFragment$FriendAdapter$2$2 parent;
        
        HomeActivity$FansFragment$FriendAdapter$2$2$1 (HomeActivity$FansFragment$FriendAdapter$2$2 o) {
            parent = o;
            // The handler type is CancelHandler, created once per callback when the callback is
            // built.
            unFollowHandler = new HomeActivity.FansFragment.CancelHandler(parent.clickAdapter.friendAdapter.fansFragment);
        }
        
        private HomeActivity.FansFragment.CancelHandler unFollowHandler;

        @Override
        public void OnUnFollowCallBack(int arg0, UserIM arg1) {
            
            if (arg0 == 1) {
                Setting.getLoginData();
                
                // A primid of zero or less means no notice is sent, but the status below is still
                // posted.
                if (arg1.primid > 0) {
                    try {
                        HomeActivity.iElneLioIMService.iSendMessage(HomeActivity.iElneLioIMService.iNewSendMessage(arg1,
                                IMFunctions.getFansUnFollow(String.valueOf(Setting.userAccount.primid))));
                    }
                    catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
            // The status goes into the message's what field on every path, so the fragment
            // receives failures as well.
            unFollowHandler.obtainMessage(arg0).sendToTarget();
            
        }
        
    }
