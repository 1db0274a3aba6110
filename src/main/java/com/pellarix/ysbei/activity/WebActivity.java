/*
 * Shows either a remote page or an inline HTML string in a WebView under an order payment title.
 * Both the url and html extras are Base64-decoded, then webCode picks what to load: 01 loads the
 * URL, 02 loads the HTML, and any other value loads nothing.
 */
package com.pellarix.ysbei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.pellarix.ysbei.R;
import android.util.Base64;

public class WebActivity extends BaseActivity {
    private WebView webview;
    // 显示的网页地址
    private String url;
    private String html;
    private TextView mtvHead_right;
    final String mimeType = "text/html";
    final String encoding = "utf-8";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        actionBarsetTitle("订单支付");
        actionBarShowLeftArrow(true);
        Intent i = getIntent();
        String webCode=i.getStringExtra("webCode");
        html=i.getStringExtra("html");
        // Both extras are decoded unconditionally, so the caller must pass html and url even when
        // webCode selects only one of them.
        html = new String(Base64.decode(html.getBytes(), Base64.DEFAULT));
        url=i.getStringExtra("url");
        url = new String(Base64.decode(url.getBytes(), Base64.DEFAULT));//Base64 解码
        System.out.print(url);
        i.getStringExtra("tittle");
        // 设置WebView属性，能够执行Javascript脚本
        WebSettings settings;
        webview = (WebView) findViewById(R.id.webView);
        settings=webview.getSettings();
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webview.setWebViewClient(new WebViewClient());

        if("01".equals(webCode)){
            webview.loadUrl(url);
        }else if("02".equals(webCode)){
            webview.loadData(html, mimeType, encoding);
        }
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        //启用DOM存储
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);//设置 缩放 控件
        settings.setUseWideViewPort(true); //将图片调整到适合webview的大小
        //自动加载图片
        settings.setBlockNetworkImage(false);
    }
    @Override
    protected void onDestroy(){
        // Cache, history and form data are cleared when the screen closes.
        webview.clearCache(true);
        webview.clearHistory();   //清空历史记录
        webview.clearFormData();
        super.onDestroy();
    }
}
