/*
 * Handles a tap on a fan row's lock toggle. It turns the toggle state into lockfriend (1 when
 * checked, -1 otherwise), shows a long toast for the chosen mode and makes the shared progress bar
 * visible. It then asks the server to lock or unlock that fan. The reply goes to a $13$1 callback
 * created here, which reads lockfriend and posts to the lockFriendHandler field.
 */
package com.elnelio;

import android.view.View;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.elnelio.lib.Functions;
import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncFans;

class HomeActivity$FansFragment$FriendAdapter$2$13 implements View.OnClickListener  {
        final HomeActivity$FansFragment$FriendAdapter$2 clickAdapter;
        
        
        HomeActivity$FansFragment$FriendAdapter$2$13 (HomeActivity$FansFragment$FriendAdapter$2 o, final ToggleButton button,
                final int i) {
            clickAdapter = o;
            toggleButton = button;
            position = i;
            // Each listener creates one handler, bound to the fans fragment. Every callback this
            // listener creates posts to it.
            lockFriendHandler = new HomeActivity.FansFragment.LockFriendHandler(clickAdapter.friendAdapter.fansFragment);
            lockfriend = 0;
        }
        
        private final ToggleButton toggleButton;
        private final int position;
        HomeActivity.FansFragment.LockFriendHandler lockFriendHandler;
        /**
         * This is left package-visible so the callback can capture it. The 0 set in the
         * constructor is replaced on every click.
         */
        int lockfriend;

        @Override
        public void onClick(View v) {
            // An unchecked toggle sends -1 to the server, not 0.
            lockfriend = -1;
            if (toggleButton.isChecked()) {
                lockfriend = 1;
                
            }
            
            if (lockfriend == 1) {
                Toast.makeText(clickAdapter.friendAdapter.fansFragment.getActivity(),"锁定该好友，双方锁定，两周不联系也不会失联",Toast.LENGTH_LONG).show();
            }
            else {
                Toast.makeText(clickAdapter.friendAdapter.fansFragment.getActivity(),"启用失联模式，两周不联系失联",Toast.LENGTH_LONG).show();
            }
            
            HomeActivity.progressBar.setVisibility(View.VISIBLE);
            SyncFans syncAccount = new SyncFans(Setting.homeURL, Setting.encoding,clickAdapter.friendAdapter.fansFragment.getActivity());
            // The request starts before the callback is attached. The callback is built after this
            // line, so it sees lockfriend as set in this click.
            syncAccount.lockFriend(Functions.getInteger(clickAdapter.friendAdapter.fansFragment.friendList.get(position).get("userprimid").toString()), lockfriend); 
            syncAccount.setOnLockFriendCallBack(new HomeActivity$FansFragment$FriendAdapter$2$13$1(this, position));
        }
        
    }
