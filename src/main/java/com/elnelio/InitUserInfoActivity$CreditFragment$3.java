/*
 * Opens ViewPhotoActivity on a bundled sample image without loading any data. The path and
 * thumbnail lists both hold the same drawable resource, the name list holds a fixed caption, and
 * the default and issave extras are both 0.
 */
package com.elnelio;

import android.content.Intent;
import android.view.View;

import java.util.ArrayList;

class InitUserInfoActivity$CreditFragment$3  implements View.OnClickListener
{
	final InitUserInfoActivity.CreditFragment fragment;

	InitUserInfoActivity$CreditFragment$3(final InitUserInfoActivity.CreditFragment fragment)
	{		
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) 
	{
        Intent intent = new Intent(this.fragment.getActivity(), ViewPhotoActivity.class);
	    
        ArrayList<String> thePaths = new ArrayList<String>();
        ArrayList<String> theNames = new ArrayList<String>();
        ArrayList<String> theThumbs = new ArrayList<String>();
	
        //path
        thePaths.add("drawable://" + R.drawable.id_example);
        //thumb
        theThumbs.add("drawable://" + R.drawable.id_example);
        //name
        theNames.add("手持身份证照样例");
        
        //path
        intent.putStringArrayListExtra("path", thePaths);
        //thumb
        intent.putStringArrayListExtra("thumb", theThumbs);
        //name
        intent.putStringArrayListExtra("name", theNames);
        //default
        intent.putExtra("default", 0);
        //issave
        intent.putExtra("issave", 0);
        
        this.fragment.getActivity().startActivity(intent);			
	}//onClick
}
