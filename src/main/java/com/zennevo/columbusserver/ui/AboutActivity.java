/*
 * Shows the about page in a WebView, with a progress bar visible while a page is loading. The URL
 * comes from UrlFactory.getUrl with type 1, so UrlFactory.init must have set URL_HOST first.
 */
package com.zennevo.columbusserver.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.zennevo.columbusserver.R;
import com.zennevo.columbusserver.task.UrlFactory;

public class AboutActivity extends BaseFragmentActivity {

    private WebView web_view;
    private String url;
    private ProgressBar progressBar;

    private Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        setTitleBar(true, "关于我们", null);

        init();
    }

    private void init() {
        web_view = (WebView) findViewById(R.id.web_view);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        url = UrlFactory.getUrl("/columbus/protoinfo/aboutuscolumbus.do", 1);

        web_view.loadUrl(url);
        // Returning true consumes long presses, so the WebView's own long-press handling does not
        // run.
        web_view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        // The bar is shown when any page starts and hidden when it finishes or fails to load, so a
        // failed load does not leave it visible.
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
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                progressBar.setVisibility(View.GONE);
            }
        });
    }
}
