/*
 * Shows a server-hosted page from UrlFactory.URL_HOST in a WebView under a back-button title bar.
 * A progress bar is shown when a page starts loading and hidden when it finishes or reports an
 * error. Long presses on the page are swallowed.
 */
package com.zennevo.columbusserver.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.zennevo.columbusserver.R;
import com.zennevo.columbusserver.task.UrlFactory;

public class AdverActivity extends BaseFragmentActivity {
	private WebView web_view;
	private ProgressBar progressBar;
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);
		setTitleBar(true, "工作手册", null);
		loadPage();
	}

	private void loadPage() {
		web_view = (WebView) findViewById(R.id.web_view);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// The page address is fixed: the host constant plus a path.
		url = UrlFactory.URL_HOST+"/columbus/protoinfo/workbook.do" ;
		web_view.loadUrl(url);
		web_view.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Returning true consumes the long press, so the WebView's default long-press
				// handling does not run.
				return true;
			}
		});
		web_view.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progressBar.setVisibility(View.GONE);

			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// The bar is hidden on error too, so a failed load does not leave the spinner
				// showing.
				progressBar.setVisibility(View.GONE);
			}

		});
	}
}
