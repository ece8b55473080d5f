/*
 * Forwards a click to idLinearLayout through performClick, so this view runs whatever click
 * listener that layout holds.
 */
package com.elnelio;

import android.view.View;

/**
 * @Description: 转交给证件栏的点击事件
 * 
 */

class ProfileActivity$CreditFragment$3 implements View.OnClickListener {
	final ProfileActivity.CreditFragment fragment;

	ProfileActivity$CreditFragment$3(ProfileActivity.CreditFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.idLinearLayout.performClick();
	}
}
