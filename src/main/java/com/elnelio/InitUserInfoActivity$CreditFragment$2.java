/*
 * Shows the user's submitted ID photo when clicked. It loads the newest verification record for
 * the current account, then that record's photo. It opens ViewPhotoActivity with one-element lists
 * holding the encoded path, the thumbnail path and, as the name, the ID number. If no record
 * exists, the click does nothing.
 */
package com.elnelio;

import android.content.Intent;
import android.view.View;

import com.elnelio.data.IdVerify;
import com.elnelio.data.UserPhoto;
import com.elnelio.setting.Setting;

import java.util.ArrayList;

class InitUserInfoActivity$CreditFragment$2  implements View.OnClickListener
{
	final InitUserInfoActivity.CreditFragment fragment;

	InitUserInfoActivity$CreditFragment$2(final InitUserInfoActivity.CreditFragment fragment)
	{		
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) 
	{
		InitUserInfoActivity.initDB(fragment.getActivity()); 
		
		IdVerify idVerify = InitUserInfoActivity.dbIdVerify.topByUserPrimid(Setting.userAccount.primid);
		
		// A primid of zero or less means the account has no verification record.
		if (idVerify.primid > 0) 
		{
			UserPhoto idVerifyPhoto = InitUserInfoActivity.dbUserPhoto.getInfoByPrimid(idVerify.photoprimid);					
			
			Intent intent = new Intent(this.fragment.getActivity(), ViewPhotoActivity.class);
		    
	        // The viewer receives parallel lists, so element 0 of each list describes the same
	        // photo.
	        ArrayList<String> thePaths = new ArrayList<String>();
	        ArrayList<String> theNames = new ArrayList<String>();
	        ArrayList<String> theThumbs = new ArrayList<String>();
    	
	        //path
	        thePaths.add(idVerifyPhoto.encodepath);
	        //thumb
	        theThumbs.add(idVerifyPhoto.thumbpath);
	        //name
	        theNames.add(idVerify.idno);
	        
	        //path
	        intent.putStringArrayListExtra("path", thePaths);
	        //thumb
	        intent.putStringArrayListExtra("thumb", theThumbs);
	        //name
	        intent.putStringArrayListExtra("name", theNames);
	        //default
	        intent.putExtra("default", 0);
	        
	        this.fragment.getActivity().startActivity(intent);	
		}
	}//onClick
}
