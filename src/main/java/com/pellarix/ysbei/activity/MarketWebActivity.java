package com.pellarix.ysbei.activity;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pellarix.ysbei.R;

/**
 * Shows the web page of the "url" extra (agreements, policies, evaluation and promotion pages), with
 * the page's title in the action bar.
 */
public class MarketWebActivity extends BaseActivity {
    private WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market_web);
        actionBarShowLeftArrow(true);
        webview = (WebView) findViewById(R.id.wv_market);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDomStorageEnabled(true);
        webview.setWebViewClient(new WebViewClient());
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                actionBarsetTitle(title);
            }
        });
        webview.loadUrl(getIntent().getStringExtra("url"));
    }
}
