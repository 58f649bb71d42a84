/*
 * Opens the URL passed in the url extra in a single-column, non-zoomable WebView, and keeps any
 * link followed from that page inside the same WebView.
 */
package com.pelranex.clan.activity;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelranex.clan.R;

/**
 * 广告详情
 * 
 */
public class AdvertDetialActivity extends BaseActivity {

	private WebView webview;
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advert_detail);

		initIntentData();
		initView();
	}

	private void initIntentData(){
		url = getIntent().getStringExtra("url");
	}
	
	private void initView() {
		webview = (WebView) findViewById(R.id.webview);
		loadUrl(url);
	}

	/**
	 * 加载链接
	 */
	private void loadUrl(String url) {
		webview.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webview.getSettings().setSupportZoom(false);
		webview.getSettings().setLoadWithOverviewMode(true);
		webview.loadUrl(url);
		// The client is attached after loadUrl. Returning true after view.loadUrl keeps navigation
		// inside this WebView instead of handing it to the system.
		webview.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
	}

}
