/*
 * Shows one web page in a WebView, taking the URL and title from the starting intent. onCreate
 * reads both extras, then initView sets up JavaScript, zoom and no-cache loading. It also attaches
 * a progress handler, keeps link clicks inside the same WebView, and loads the page. A JavaScript
 * object exposed to the page lets it close the screen. Both the hardware back key and back(View)
 * step back through web history before leaving.
 */
package com.pelranex.clan.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelranex.clan.R;
import com.pelranex.clan.utils.DisplayUtils;

public class WebViewActivity extends BaseActivity implements View.OnKeyListener {

    private WebView webView;

    private TextView titleNameTv;

    private String url;

    private String titleName;

    private LinearLayout layout_wrap;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ADJUST_RESIZE shrinks the window when the keyboard opens, so form fields in the page can
        // stay in view.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.web_view);

        // Must run before initView, which reads url and titleName; missing extras leave them null.
        initIntentData();
        initView();
    }

    /**
     * 获取传递的值
     */
    private void initIntentData() {
        url = getIntent().getStringExtra("url");
        titleName = getIntent().getStringExtra("titleName");
    }

    /**
     * 初始化view
     */
    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    private void initView() {

        webView = (WebView) findViewById(R.id.webview);
        layout_wrap = (LinearLayout) findViewById(R.id.layout_wrap);

        titleNameTv = (TextView) findViewById(R.id.title_name);
        titleNameTv.setText(titleName);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true); //支持viewport
        webSettings.setDisplayZoomControls(false);   //不显示webview缩放按钮

        // 如果访问的页面中要与Javascript交互，则webview必须设置支持Javascript
        webSettings.setJavaScriptEnabled(true);
        //app内嵌的webkit是否支持文件访问
        webSettings.setAllowFileAccess(false);
        //是否使用内置的缩放机制
        webSettings.setBuiltInZoomControls(true);
        //是否容许通过多触点来缩放网页
        webSettings.setSupportZoom(true);
        //控制WebView的缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        System.out.println("url = " + url);
        // Below 100 percent, the bar is shown and the loading dialog is requested on every
        // progress step; at 100 the dialog is hidden and the bar fades out.
        webView.setWebChromeClient(new WebChromeClient() {

            private ProgressBar web_progress;
            private Animation animation;

            public void onProgressChanged(WebView view, int newProgress) {

                // The bar is looked up again on each progress callback rather than cached.
                web_progress = (ProgressBar) findViewById(R.id.web_progress);
                web_progress.setMax(100);
                if (newProgress < 100) {
                    if (web_progress.getVisibility() == View.GONE) {
                        web_progress.setVisibility(View.VISIBLE);
                    }
                    DisplayUtils.showDialog(WebViewActivity.this);
                    web_progress.setProgress(newProgress);

                } else {
                    web_progress.setProgress(100);
                    DisplayUtils.hideDialog(WebViewActivity.this);
                    // The animation plays on the bar as its visibility is set to INVISIBLE, so it
                    // does not just vanish.
                    animation = AnimationUtils.loadAnimation(WebViewActivity.this, R.anim.animation);
                    web_progress.startAnimation(animation);
                    web_progress.setVisibility(View.INVISIBLE);
                }
            }

        });

        webView.setWebViewClient(new WebViewClient() {
            // Returning true after loadUrl keeps followed links inside this WebView instead of
            // handing them to another app, and installs a chrome client with the same progress
            // behaviour.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                view.setWebChromeClient(new WebChromeClient() {

                    private ProgressBar web_progress;
                    private Animation animation;

                    public void onProgressChanged(WebView view, int newProgress) {

                        web_progress = (ProgressBar) findViewById(R.id.web_progress);
                        web_progress.setMax(100);
                        if (newProgress < 100) {
                            if (web_progress.getVisibility() == View.GONE) {
                                web_progress.setVisibility(View.VISIBLE);
                            }
                            DisplayUtils.showDialog(WebViewActivity.this);
                            web_progress.setProgress(newProgress);

                        } else {

                            DisplayUtils.hideDialog(WebViewActivity.this);
                            web_progress.setProgress(100);
                            animation = AnimationUtils.loadAnimation(WebViewActivity.this, R.anim.animation);
                            web_progress.startAnimation(animation);
                            web_progress.setVisibility(View.INVISIBLE);
                        }
                    }

                });
                return true;
            }
        });

        // 加载需要显示的网页

        webView.loadUrl(url);
        webView.setOnKeyListener(this);
        // The page reaches this object as the global "finish", so calling finish.back() from
        // script runs back() below.
        webView.addJavascriptInterface(new JavaScriptInterface(), "finish");

    }

    /**
     * Js交互
     */
    final class JavaScriptInterface {
        /**
         * Only methods annotated like this are callable from page script; a call shows a toast and
         * closes the activity.
         */
        @JavascriptInterface
        public void back() {
            DisplayUtils.toast(WebViewActivity.this, "提交成功");
            finish();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is removed from its parent before destroy() is called on it.
        layout_wrap.removeView(webView);
        webView.destroy();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Stays false when there is no web history, so the back key falls through to the default
        // handling that leaves the activity.
        boolean handled = false;
        // Only the key-down event is handled, so the matching key-up does not step back a second
        // time.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:// 返回键
                    if (webView.canGoBack()) { //表示按返回键时的操作
                        webView.goBack();   //后退
                        handled = true;    //已处理
                    }
                    break;
            }
        }
        return handled;
    }

    @Override
    public void back(View view) {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }

    }

}
