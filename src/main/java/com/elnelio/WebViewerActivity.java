/*
 * Opens the address passed in the "url" extra in an embedded WebView with JavaScript enabled. A
 * missing or empty extra shows a toast and finishes at once, and the back key walks the page
 * history before leaving the screen.
 */
package com.elnelio;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.elnelio.lib.Functions;

//显示传入的网址（聊天中的链接、帮助页面），链接在本页内打开
public class WebViewerActivity extends ActionBarActivity {
	
	//UI设置
	private WebView webView = null;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_viewer);
		getSupportActionBar().hide();
		
		webView = (WebView)this.findViewById(R.id.webviewer_activity_webview);
		
		String url = getIntent().getStringExtra("url");
		if(Functions.isStringEmpty(url)){
			Toast.makeText(this, "无效访问", Toast.LENGTH_LONG).show();
			finish();
			// The return stops onCreate, so no WebView setup runs after finish().
			return;
		}
		//聊天文字中的网址可以没有协议头
		if(!url.contains("://")){
			url = "http://" + url;
		}
		
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps clicked links inside this WebView instead of handing them to
		// another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(url);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//先在网页历史中后退，没有历史时关闭
		if(keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()){
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
