/*
 * Handles the server's reply to ending a friendship with a fan. On status 1 it reloads login data
 * and finds the fan's IM record through the local account store by list position. It then sends
 * that record an IM notice built from the returned FriendLost serialized as JSON. Every status,
 * including failures, is then posted to an unfriend handler bound to the fans fragment.
 */
package com.elnelio;

import android.os.RemoteException;

import com.elnelio.data.FriendLost;
import com.elnelio.data.UserAccount;
import com.elnelio.data.UserIM;
import com.elnelio.lib.Functions;
import com.elnelio.lib.IMFunctions;
import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncFans;

class HomeActivity$FansFragment$FriendAdapter$2$15$1 implements SyncFans.UnIsFriendCallBack {
        final HomeActivity$FansFragment$FriendAdapter$2$15 parent;
        
        
        HomeActivity$FansFragment$FriendAdapter$2$15$1 (HomeActivity$FansFragment$FriendAdapter$2$15 o, final int i) {
            parent = o;
            position = i;
            // The handler is created when the callback is built, bound to the same fragment whose
            // friendList the position indexes.
            unIsFriendHandler = new HomeActivity.FansFragment.UnIsFriendHandler(parent.clickAdapter.friendAdapter.fansFragment);
        }
        
        private final int position;
        private HomeActivity.FansFragment.UnIsFriendHandler unIsFriendHandler;

        @Override
        public void OnUnIsFriendCallBack(int arg0, FriendLost arg1) {
            if (arg0 == 1) {
                Setting.getLoginData();
                
                UserAccount accountLoc = HomeActivity.dbUserAccount.getInfoByPrimid(Functions.getInteger(
                        parent.clickAdapter.friendAdapter.fansFragment.friendList.get(position).get("userprimid")
                                .toString()));
                
                UserIM objUserIM = HomeActivity.dbUserIM.getInfoArr(accountLoc.type, accountLoc.primid);
                
                try {
                    // This notice carries the whole FriendLost reply as JSON, whereas the lock,
                    // block and remove notices carry only the user's own primid.
                    HomeActivity.iElneLioIMService.iSendMessage(HomeActivity.iElneLioIMService.iNewSendMessage(objUserIM,
                            IMFunctions.getFansUnIsFriend(HomeActivity.gson.toJson(arg1))));
                }
                catch (RemoteException e) {
                    // A failed IPC call is only logged, and the status below is still posted.
                    e.printStackTrace();
                }
            }
            
            // The status becomes the message's what field.
            unIsFriendHandler.obtainMessage(arg0).sendToTarget();
        }
        
    }
