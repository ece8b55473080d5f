/*
 * Handles the lock toggle on the profile info tab. It shows the progress bar and sends a lock or
 * unlock request for the viewed user to the server. On a successful reply it looks up that user's
 * IM record and sends a matching notice through the IM service. Every reply code is then posted to
 * one LockFriendHandler built with this listener. The toggle is read once per click and reused by
 * the callback.
 */
package com.elnelio;

import android.os.RemoteException;
import android.view.View;

import com.elnelio.data.Friend;
import com.elnelio.data.UserAccount;
import com.elnelio.data.UserIM;
import com.elnelio.lib.IMFunctions;
import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncFans;

class ProfileActivity$InfoFragment$1 implements View.OnClickListener {
    final ProfileActivity.InfoFragment fragment;
    ProfileActivity.InfoFragment.LockFriendHandler lockFriendHandler;

    ProfileActivity$InfoFragment$1(ProfileActivity.InfoFragment fragment) {
        this.fragment = fragment;
        // Built once per listener, so replies from every click go to the same handler.
        this.lockFriendHandler = new ProfileActivity.InfoFragment.LockFriendHandler(this.fragment);
    }

    public void onClick(View v) {
        ProfileActivity.progressBar.setVisibility(View.VISIBLE);
        SyncFans syncFans = new SyncFans(Setting.homeURL, Setting.encoding, this.fragment.getActivity());
        // Held in a final local so the anonymous callback can read it; true sends 1 (lock) and
        // false sends 0.
        final boolean lockRequested = this.fragment.lockToggleButton.isChecked();
        syncFans.lockFriend(ProfileActivity.id, lockRequested ? 1 : 0);
        syncFans.setOnLockFriendCallBack(new SyncFans.LockFriendCallBack() {
            public void OnLockFriendCallBack(int responseCode, Friend friend) {
                if (responseCode == 1) {
                    // The local account row for the viewed id supplies the type and primid used to
                    // find that user's IM record.
                    UserAccount userAccount = ProfileActivity.dbUserAccount.getInfoByPrimid(ProfileActivity.id);
                    UserIM userIM = ProfileActivity.dbUserIM.getInfoArr(userAccount.type, userAccount.primid);
                    try {
                        // The notice follows the toggle's state when the request was made, not
                        // when the reply arrives.
                        if (lockRequested) {
                            // Both notices carry the current user's primid as a string; only the
                            // IMFunctions builder differs.
                            ProfileActivity.iElneLioIMService.iSendMessage(ProfileActivity.iElneLioIMService.iNewSendMessage(userIM, IMFunctions.getLockFriend(String.valueOf(Setting.userAccount.primid))));
                        } else {
                            ProfileActivity.iElneLioIMService.iSendMessage(ProfileActivity.iElneLioIMService.iNewSendMessage(userIM, IMFunctions.getUnLockFriend(String.valueOf(Setting.userAccount.primid))));
                        }
                    } catch (RemoteException e) {
                        // A failed IM call is only printed; the handler below is still posted the
                        // server's response code.
                        e.printStackTrace();
                    }
                }
                // Outside the success branch, so failed replies also reach the handler.
                lockFriendHandler.obtainMessage(responseCode).sendToTarget();
            }
        });
    }
}
