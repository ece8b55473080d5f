/*
 * Decides whether the profile owner's ID photo may be opened. Viewers may always open their own.
 * Others need relation code 2 with the owner, their own isopenverify at 1 and the owner's
 * isopenverify at 1; otherwise a dialog or toast shows instead. When allowed, it starts
 * ViewPhotoActivity with one-item path, thumb and name lists. For another user's profile it then
 * reports the view to the server, and ProfileActivity$CreditFragment$2$3 handles the reply.
 */
package com.elnelio;

import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncHome;

import java.util.ArrayList;

/**
 * @Description: 证件栏的点击事件，查看认证证件照片
 * 
 */

class ProfileActivity$CreditFragment$2 implements View.OnClickListener {

	final ProfileActivity.CreditFragment fragment;

	ProfileActivity$CreditFragment$2(ProfileActivity.CreditFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		if (Setting.userAccount.primid == ProfileActivity.id||ProfileActivity.dbFriend.getRelation(Setting.userAccount.primid, ProfileActivity.id)==2) {
			// The privacy checks apply only to other users' profiles; a viewer's own profile goes
			// straight to the photo.
			if (Setting.userAccount.primid != ProfileActivity.id) {
				Boolean ischeck = true;
				// The viewer's own setting is checked first. If it is not 1, the dialog with
				// Cancel and Setting buttons appears and the owner's setting is never consulted.
				if (Setting.userInfo.isopenverify != 1) {
					Dialog dialog = new Dialog(fragment.getActivity());
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					LayoutInflater inflater = LayoutInflater.from(fragment
							.getActivity());
					View view = inflater.inflate(
							R.layout.layer_profile_credit_idverifyclose, null);
					dialog.setContentView(view);
					dialog.show();

					Button cancel = (Button) dialog
							.findViewById(R.id.profilecreditidverifyclose_layer_cancel);
					Button setting = (Button) dialog
							.findViewById(R.id.profilecreditidverifyclose_layer_setting);

					cancel.setOnClickListener(new ProfileActivity$CreditFragment$2$1(
							ProfileActivity$CreditFragment$2.this, dialog));
					setting.setOnClickListener(new ProfileActivity$CreditFragment$2$2(
							ProfileActivity$CreditFragment$2.this, dialog));
					ischeck = false;
				} else {
					if (ProfileActivity.userInfo.isopenverify != 1) {
						Toast.makeText(fragment.getActivity(), "认证信息查看权限关闭",
								Toast.LENGTH_LONG).show();
						ischeck = false;
					}
				}

				if (!ischeck) {
					return;
				}
			}

			Intent intent = new Intent(fragment.getActivity(),
					ViewPhotoActivity.class);

			// Parallel lists, each holding one entry for the ID photo, passed under the keys path,
			// thumb and name.
			ArrayList<String> thePaths = new ArrayList<String>();
			ArrayList<String> theNames = new ArrayList<String>();
			ArrayList<String> theThumbs = new ArrayList<String>();

			thePaths.add(fragment.idUserPhoto.encodepath);
			theThumbs.add(fragment.idUserPhoto.thumbpath);
			theNames.add(ProfileActivity.userInfo.username + "的证件");

			intent.putStringArrayListExtra("path", thePaths);
			intent.putStringArrayListExtra("thumb", theThumbs);
			intent.putStringArrayListExtra("name", theNames);

			// Only another user's photo carries issave set to 0; for one's own photo the extra is
			// left out.
			if (ProfileActivity.id != Setting.userAccount.primid) {
				intent.putExtra("issave", 0);
			}

			fragment.startActivity(intent);

			// The view is reported after the photo screen is started, so opening it does not wait
			// on the network.
			if (ProfileActivity.id != Setting.userAccount.primid) {
				SyncHome syncHome = new SyncHome(Setting.homeURL,
						Setting.encoding, fragment.getActivity());
				syncHome.verifyView(ProfileActivity.id);
				syncHome.setOnVerifyViewCallBack(new ProfileActivity$CreditFragment$2$3(
						ProfileActivity$CreditFragment$2.this));
			}
		}else{ Toast.makeText(fragment.getActivity(), "只有好友才能查看认证信息", Toast.LENGTH_LONG).show();}

	}
}
