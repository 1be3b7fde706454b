/*
 * Shows the server's cooperation agreement page in a WebView and requires the user to answer it,
 * with the back key blocked. Accepting saves ifsignout as true and closes the screen. Declining
 * clears all stored data, opens LoginActivity, saves ifsignout as false and finishes with result
 * code 100. A load error hides the page and shows prompt_info, and tapping it runs init again to
 * reload.
 */
package com.zennevo.columbusserver.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zennevo.columbusserver.R;
import com.zennevo.columbusserver.task.UrlFactory;
import com.zennevo.columbusserver.utils.DataUtils;

/**
 * 协议
 * 
 */
public class SetHeaderActivity extends Activity {
	private WebView web_view;
	private LinearLayout prompt_info;// 点击加载数据

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_first_login);
		init();
	}

	private void init() {

		prompt_info = (LinearLayout) findViewById(R.id.prompt_info);
		prompt_info.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				init();
			}
		});
		web_view = (WebView) findViewById(R.id.web_view);
		// Long presses are consumed, so the WebView's own long-press handling never starts.
		web_view.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		web_view.setWebViewClient(new WebViewClient() {
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				web_view.setVisibility(View.GONE);
				prompt_info.setVisibility(View.VISIBLE);
			}
		});
		Button bt_no = (Button) findViewById(R.id.bt_no);
		bt_no.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Data is cleared before ifsignout is saved, so that flag survives the wipe.
				DataUtils.removeAll();
				Intent intent = new Intent(SetHeaderActivity.this, LoginActivity.class);
				startActivity(intent);
				DataUtils.saveIfSignout("ifsignout", false);
				setResult(100, new Intent());
				finish();
			}
		});
		Button bt_yes = (Button) findViewById(R.id.bt_yes);
		bt_yes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				DataUtils.saveIfSignout("ifsignout", true);
				finish();
			}
		});
		web_view.getSettings().setDefaultTextEncodingName("utf-8"); // 设置页面编码
		// A color of 0 is fully transparent, and the background alpha is also set to 0.
		web_view.setBackgroundColor(0); // 设置背景色
		web_view.getBackground().setAlpha(0); // 设置填充透明度 范围：0-255
		web_view.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

				return true;
			}
		});
		String url = UrlFactory.URL_HOST
				+ "/columbus/protoinfo/toConsultantCooperateProto.do"; // 合作协议地址
		web_view.loadUrl(url);
		// Each init call, including a retry from prompt_info, shows the page again and hides the
		// prompt until an error hides the page.
		web_view.setVisibility(View.VISIBLE); // 设置显示
		prompt_info.setVisibility(View.GONE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 捕捉back键
			Toast.makeText(SetHeaderActivity.this, "请阅读合作协议", Toast.LENGTH_SHORT)
					.show();
			// Returning true swallows the back key, so back never closes the screen; only the two
			// buttons call finish.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
