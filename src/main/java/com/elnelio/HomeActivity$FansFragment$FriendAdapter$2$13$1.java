/*
 * Handles the server's reply to a lock or unlock request made from a fan row's toggle. When the
 * reply reports success for a lock, it finds the fan's IM record and sends that fan a lock notice
 * carrying the user's own primid. The fan is found by list position, first in the local account
 * store and then in the IM store by account type and id. Every reply status is then passed to the
 * handler owned by the toggle listener.
 */
package com.elnelio;

import android.os.RemoteException;

import com.elnelio.data.Friend;
import com.elnelio.data.UserAccount;
import com.elnelio.data.UserIM;
import com.elnelio.lib.Functions;
import com.elnelio.lib.IMFunctions;
import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncFans;

class HomeActivity$FansFragment$FriendAdapter$2$13$1 implements SyncFans.LockFriendCallBack {
        final HomeActivity$FansFragment$FriendAdapter$2$13 parent;
        
        HomeActivity$FansFragment$FriendAdapter$2$13$1 (HomeActivity$FansFragment$FriendAdapter$2$13 o, final int i) {
            parent = o;
            position = i;
            // This is read in the constructor, which onClick calls only after it has set
            // lockfriend to 1 or -1. So the value here matches the toggle state at the time of the
            // click.
            locking = o.lockfriend == 1;
        }
        
        private final int position;
        
        private final boolean locking;

        @Override
        public void OnLockFriendCallBack(int arg0, Friend arg1) {
            // Uses the lock state captured when the request started, not when the reply arrives. Only a
            // lock (toggle checked) sends the IM notice; an unlock only reports the status.
            if (arg0 == 1 && locking) {
                // The position indexes friendList as it stands when the reply arrives, not when
                // the toggle was tapped.
                UserAccount accountLoc = HomeActivity.dbUserAccount.getInfoByPrimid(Functions.getInteger(
                        parent.clickAdapter.friendAdapter.fansFragment.friendList.get(position).get("userprimid")
                                .toString()));
                
                UserIM objUserIM = HomeActivity.dbUserIM.getInfoArr(accountLoc.type, accountLoc.primid);
                
                try {
                    HomeActivity.iElneLioIMService.iSendMessage(HomeActivity.iElneLioIMService.iNewSendMessage(objUserIM,
                            IMFunctions.getLockFriend(String.valueOf(Setting.userAccount.primid))));
                }
                catch (RemoteException e) {
                    // A failed IPC call is only logged, and the status below is still posted.
                    e.printStackTrace();
                }
            }
            
            // The status becomes the message's what field and is posted on every path, so the
            // fragment learns the outcome whether or not a notice was sent.
            parent.lockFriendHandler.obtainMessage(arg0).sendToTarget();
        }
        
    }
