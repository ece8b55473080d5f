/*
 * Opens ViewPhotoActivity on the user's ID photo, but only when Setting.userInfo.idphoto is
 * positive. The photo record is looked up by that id in SettingActivity.dbUserPhoto. Its
 * encodepath and thumbpath are then passed as one-element lists, together with a blank name and a
 * default index of 0.
 */
package com.elnelio;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.elnelio.SettingActivity.CreditFragment;
import com.elnelio.data.UserPhoto;
import com.elnelio.setting.Setting;

import java.util.ArrayList;

class IdPhotoClickListener implements OnClickListener{
	final CreditFragment fragment;
	
	IdPhotoClickListener(CreditFragment fragment){
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		if(Setting.userInfo.idphoto > 0){
			// initDB runs before dbUserPhoto is read, so the database is ready for the lookup.
			SettingActivity.initDB(fragment.getActivity());
			Intent intent = new Intent(fragment.getActivity(), ViewPhotoActivity.class);
			
			ArrayList<String> thePaths = new ArrayList<String>();
            ArrayList<String> theNames = new ArrayList<String>();
            ArrayList<String> theThumbs = new ArrayList<String>();
            UserPhoto idUserPhoto = SettingActivity.dbUserPhoto.getInfoByPrimid(Setting.userInfo.idphoto);
            
            thePaths.add(idUserPhoto.encodepath);
            theThumbs.add(idUserPhoto.thumbpath);
       	    theNames.add("");
            
            // The three lists are kept parallel with one entry each, and a default of 0 points at
            // that entry.
            intent.putStringArrayListExtra("path", thePaths);
        	intent.putStringArrayListExtra("thumb", theThumbs);
        	intent.putStringArrayListExtra("name", theNames);
        	intent.putExtra("default", 0);
            fragment.getActivity().startActivity(intent);
		}
	}

}
