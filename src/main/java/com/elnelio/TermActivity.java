/*
 * Shows the terms of service screen by inflating its static layout and hiding the action bar.
 */
package com.elnelio;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

//服务条款页面（静态文字）
public class TermActivity extends ActionBarActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_term);
		getSupportActionBar().hide();
	}
}
