/*
 * Starts PermissionActivity through the fragment's own startActivity when clicked; the intent
 * carries no extras.
 */
package com.elnelio;

import android.content.Intent;
import android.view.View;

class InitUserInfoActivity$CreditFragment$4  implements View.OnClickListener
{
	final InitUserInfoActivity.CreditFragment fragment;

	InitUserInfoActivity$CreditFragment$4(final InitUserInfoActivity.CreditFragment fragment)
	{		
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) 
	{
		this.fragment.startActivity(new Intent(this.fragment.getActivity(), PermissionActivity.class));
	}//onClick
}
