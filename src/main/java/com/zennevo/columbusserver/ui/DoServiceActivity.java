/*
 * Shows the usage agreement page from the server host in a WebView. When a load error occurs, the
 * WebView is hidden and a prompt appears; tapping the prompt runs init again to retry. Long
 * presses are consumed so that no text selection starts.
 */
package com.zennevo.columbusserver.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.zennevo.columbusserver.R;
import com.zennevo.columbusserver.task.UrlFactory;

/**
 * 使用协议页面
 */
public class DoServiceActivity extends BaseFragmentActivity {
	
	private WebView web_view;
	private LinearLayout prompt_info;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_agreement);
		setTitleBar(true, "使用协议", null);
		init();
	}

	// 初始化控件
	private void init() {
		prompt_info = (LinearLayout) findViewById(R.id.prompt_info);//提示信息
		String url = UrlFactory.URL_HOST + "/columbus/protoinfo/toConsultantUseProto.do";// 使用协议 的连接
		web_view = (WebView) findViewById(R.id.web_view);
		// Swaps the two views when the page fails to load.
		web_view.setWebViewClient(new WebViewClient() {
		    @Override
		    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		        super.onReceivedError(view, errorCode, description, failingUrl);
				//加载失败
				web_view.setVisibility(View.GONE);
				prompt_info.setVisibility(View.VISIBLE);
		    }
		});
		prompt_info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A retry sets up the listeners again and reloads the same URL.
				init();
			}
		});
		//屏蔽复制 WebView 长按事件
		web_view.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				// Returning true consumes the long press, so the WebView never starts text
				// selection.
				return true;
			}
		});
		web_view.loadUrl(url);
		
		// Visibility is reset after each loadUrl so a retry shows the WebView again; a later error
		// callback hides it once more.
		web_view.setVisibility(View.VISIBLE);
		prompt_info.setVisibility(View.GONE);
		
	}

}
