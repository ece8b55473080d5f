/*
 * A long press inflates a new menu layout and dialog each time and titles it with the row's name.
 * The option helper then shows or hides each entry by the fans fragment's type. Most option
 * listeners are separate classes that hold this object and the row position, and they close the
 * menu through the dialog field. The FriendAdapterMenu-based ones get their own reference to the
 * same dialog. Returning true consumes the long press, so the row's normal click does not also
 * fire.
 */
package com.elnelio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.elnelio.lib.Functions;
import com.elnelio.setting.Setting;

/**
 * Row menu of the fans tab, opened by a long press. The options depend on the list type (1
 * friends, 2 follows, 3 fans, 4 requests, 5 visitors); each one dismisses the dialog first.
 */
class HomeActivity$FansFragment$FriendAdapter$2 implements View.OnLongClickListener {
        final HomeActivity.FansFragment.FriendAdapter friendAdapter;
        /**
         * Replaced on every long press before the dialog is shown, so listeners built from this
         * object dismiss the menu that is currently open.
         */
        Dialog dialog;

        HomeActivity$FansFragment$FriendAdapter$2 (HomeActivity.FansFragment.FriendAdapter o, final int i) {
            friendAdapter = o;
            position = i;
        }

        /**
         * Row index captured when the adapter built this listener. Each press uses it to look up
         * friendList, so the menu acts on whatever entry sits at that index at press time.
         */
        private final int position;

        /**
         * GONE removes a hidden option from the layout so it takes no space. The listener is
         * attached whether or not the option is shown.
         */
        private View option(View view, int id, boolean isShown, View.OnClickListener listener) {
            View optionView = view.findViewById(id);
            optionView.setVisibility(isShown ? View.VISIBLE : View.GONE);
            optionView.setOnClickListener(listener);
            return optionView;
        }

        @Override
        public boolean onLongClick(final View rowView) {
            HomeActivity.FansFragment fansFragment = friendAdapter.fansFragment;
            int type = fansFragment.type;
            int userPrimid = Functions.getInteger(fansFragment.friendList.get(position).get("userprimid").toString());

            // With a null parent, the root's layout params from the XML are not applied; the
            // dialog sizes the view instead.
            View view = LayoutInflater.from(fansFragment.getActivity()).inflate(R.layout.layer_home_fans, null);
            AlertDialog alertDialog = new AlertDialog.Builder(fansFragment.getActivity()).setView(view).create();
            dialog = alertDialog;
            // The FriendAdapterMenu options close the same dialog.
            FriendAdapterMenu menu = new FriendAdapterMenu(friendAdapter);
            menu.dialog = alertDialog;

            ((TextView) view.findViewById(R.id.homefans_layer_title)).setText(fansFragment.friendList.get(position).get("name").toString());

            // 好友资料 does what a tap on the row does.
            option(view, R.id.homefans_layer_profile, true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    rowView.performClick();
                }
            });
            option(view, R.id.homefans_layer_chat, type == 1, new HomeActivity$FansFragment$FriendAdapter$2$14(this, position));
            option(view, R.id.homefans_layer_unfollow, type == 1 || type == 2, new HomeActivity$FansFragment$FriendAdapter$2$2(this, position));
            option(view, R.id.homefans_layer_follow, type == 3, new HomeActivity$FansFragment$FriendAdapter$2$4(this, position));
            option(view, R.id.homefans_layer_request, type == 2 || type == 3, new FriendAdapterRequestClickListener(menu, position));

            // As on the profile, the lock switch is offered only while the user has not locked
            // all friends; it shows this friend's lock.
            ToggleButton lockToggleButton = (ToggleButton) view.findViewById(R.id.homefans_layer_lock);
            // The lock state is read from dbFriend for the signed-in user and this friend. It is
            // set even when the toggle ends up hidden.
            lockToggleButton.setChecked(HomeActivity.dbFriend.getInfoArr(Setting.userAccount.primid, userPrimid).lockfriend == 1);
            option(view, R.id.homefans_layer_lock, type == 1 && Setting.userInfo.lockfriend != 1,
                    new HomeActivity$FansFragment$FriendAdapter$2$13(this, lockToggleButton, position));

            option(view, R.id.homefans_layer_lost, type == 1, new HomeActivity$FansFragment$FriendAdapter$2$15(this, position));
            option(view, R.id.homefans_layer_removefans, type == 1 || type == 3, new HomeActivity$FansFragment$FriendAdapter$2$5(this, position));
            option(view, R.id.homefans_layer_deletevisit, type == 5, new FriendAdapterDeleteVisitClickListener(menu, position));

            // One block option, from the copy made for each list type.
            View.OnClickListener blockListener;
            // Types 1, 2 and 3 each get their own block listener and type 5 blocks by id. Type 4
            // and any other value fall through to FriendAdapterBlockClickListener.
            if (type == 1) {
                blockListener = new HomeActivity$FansFragment$FriendAdapter$2$16(this, position);
            } else if (type == 2) {
                blockListener = new HomeActivity$FansFragment$FriendAdapter$2$3(this, position);
            } else if (type == 3) {
                blockListener = new HomeActivity$FansFragment$FriendAdapter$2$6(this, position);
            } else if (type == 5) {
                blockListener = new FriendAdapterBlockByIdClickListener(menu, position);
            } else {
                blockListener = new FriendAdapterBlockClickListener(menu, position);
            }
            option(view, R.id.homefans_layer_block, true, blockListener);

            // For type 3 (fans), the shown options are profile, follow, request, remove fan and
            // block. Chat, unfollow, lock, lost and delete visit stay hidden.
            dialog.show();
            return true;
        }

    }
