/*
 * Opens PermissionActivity when the bound view in the environment fragment is tapped.
 */
package com.elnelio;

import android.content.Intent;
import android.view.View;

class SysActivity$EnvFragment$2 implements View.OnClickListener
{
	final SysActivity.EnvFragment fragment;
	
	SysActivity$EnvFragment$2(SysActivity.EnvFragment fragment)
	{
		this.fragment = fragment;
	}
	
	public void onClick(View view)
	{
		this.fragment.startActivity(new Intent(this.fragment.getActivity(), PermissionActivity.class));
	}
}
