/*
 * Handles the server's reply to following a fan. On status 1 it reloads login data. If the
 * returned IM record has a positive primid, it sends that record a follow notice built from the
 * returned Friend serialized as JSON. Every status is then posted to a FollowHandler bound to the
 * fans fragment.
 */
package com.elnelio;

import android.os.RemoteException;

import com.elnelio.data.Friend;
import com.elnelio.data.UserIM;
import com.elnelio.lib.IMFunctions;
import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncFans;

class HomeActivity$FansFragment$FriendAdapter$2$4$1 implements SyncFans.FollowCallBack {
        final HomeActivity$FansFragment$FriendAdapter$2$4 parent;
        
        
        HomeActivity$FansFragment$FriendAdapter$2$4$1 (HomeActivity$FansFragment$FriendAdapter$2$4 o) {
            parent = o;
            followHandler = new HomeActivity.FansFragment.FollowHandler(parent.clickAdapter.friendAdapter.fansFragment);
        }

        private HomeActivity.FansFragment.FollowHandler followHandler;
        
        @Override
        public void OnFollowCallBack(int arg0, Friend arg1, UserIM arg2) {
            if (arg0 == 1) {
                Setting.getLoginData();
                
                // A primid of zero or less skips the notice, but the status is still posted.
                if (arg2.primid > 0) {
                    try {
                        // Like the unfriend notice, this one carries a serialized server object
                        // rather than the user's own primid.
                        HomeActivity.iElneLioIMService.iSendMessage(HomeActivity.iElneLioIMService.iNewSendMessage(arg2,
                                IMFunctions.getFansFollow(HomeActivity.gson.toJson(arg1))));
                    }
                    catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
            // The status becomes the message's what field on every path.
            followHandler.obtainMessage(arg0).sendToTarget();
        }
    }
