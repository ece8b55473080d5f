/*
 * Screen that asks the user to grant the app its permissions. It hides the action bar, shows an
 * illustration through the shared image loader and offers two buttons. One opens the system
 * details page for package com.elnelio, falling back to the general application list when no
 * activity handles that intent. The other opens a help page in WebViewerActivity.
 */
package com.elnelio;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.elnelio.setting.Setting;

//当有权限设置时，会弹出该页面，使用户按要求去设置app权限
public class PermissionActivity extends ActionBarActivity {
	
	//UI设置
	private ImageView thumbImageView = null;
	private Button settingButton = null;
	private Button howtoButton = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_permission);
		
		//动作条
		ActionBar actionBar = this.getSupportActionBar();
		actionBar.hide();
		
		//UI布局设置
		thumbImageView = (ImageView)this.findViewById(R.id.permission_activity_thumb);
		settingButton = (Button)this.findViewById(R.id.permission_activity_settingbtn);
		howtoButton = (Button)this.findViewById(R.id.permission_activity_howtobtn);
		
		//显示主图片缩略图
		Setting.imageLoader.displayImage("drawable://" + R.drawable.p_ear_permission, thumbImageView, Setting.displayImageOptionsForTopThumb);
		
		//直接去设置页面
		settingButton.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("InlinedApi")
			@Override
			public void onClick(View v) {
				try {
					Intent localIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
					localIntent.setData(Uri.parse("package:com.elnelio"));
					startActivity(localIntent);
		     }catch(ActivityNotFoundException e) {
		    	 startActivity(new Intent("android.settings.MANAGE_APPLICATIONS_SETTINGS"));
	      }
			}
		});

		//立即查看设置方法
		howtoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PermissionActivity.this,WebViewerActivity.class);
		    intent.putExtra("url", "http://www.appsite.example/index.php?u=help&s=mobilesetting");
		    startActivity(intent);
			}
		});
	}
	
	
}
