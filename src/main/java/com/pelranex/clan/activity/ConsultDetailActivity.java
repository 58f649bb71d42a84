/*
 * Displays a news article from the newsListInfo extra in a JavaScript-enabled WebView, with a
 * progress bar and a loading dialog that follow the page's load progress. The user info read in
 * initIntentData supplies the user id for the share link. Back navigation, through both the
 * hardware key on the WebView and the base back handler, first walks back through the WebView
 * history and only then leaves the screen.
 */
package com.pelranex.clan.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelranex.clan.ClanApplication;
import com.pelranex.clan.config.StringConfig;
import com.pelranex.clan.config.Urls;
import com.pelranex.clan.R;
import com.pelranex.clan.domain.NewsListModel;
import com.pelranex.clan.domain.UserInfoModel;
import com.pelranex.clan.utils.DisplayUtils;
import com.pelranex.clan.utils.EncryptUtil;
import com.pelranex.clan.utils.SharedPreferenceManager;

/**
 * 资讯详情
 * 
 */
public class ConsultDetailActivity extends BaseActivity implements
		android.view.View.OnClickListener, android.view.View.OnKeyListener {

	private TextView commentTv;// 评论
	private TextView sharedTv;// 分享

	private WebView webview;
	private NewsListModel newsListModel;
	private UserInfoModel userInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.consult_detail_view);
		initIntentData();
		initView();
		initEvent();
	}

	private void initIntentData() {
		newsListModel = (NewsListModel) getIntent().getSerializableExtra(
				"newsListInfo");

		// Read once here; openShared later takes the user id from it.
		userInfo = SharedPreferenceManager.getUserInfo(ConsultDetailActivity.this);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		webview = (WebView) findViewById(R.id.webview);
		commentTv = (TextView) findViewById(R.id.comment_tv);
		sharedTv = (TextView) findViewById(R.id.shared_tv);

		WebSettings webSetting = webview.getSettings();
		webSetting.setJavaScriptEnabled(true);
		webSetting.setUseWideViewPort(true);
		// Starts at 39 percent zoom, combined with the wide viewport, so wide pages open zoomed
		// out.
		webview.setInitialScale(39);
		webview.setWebChromeClient(new WebChromeClient() {
			private ProgressBar web_progress;
			private Animation animation;

			@Override
			public void onProgressChanged(WebView view, int progress) {
				// The bar is looked up on every progress callback. Below 100 it is shown and the
				// loading dialog is raised. At 100 the dialog is hidden, and the bar is animated
				// and then set INVISIBLE rather than GONE.
				web_progress = (ProgressBar) findViewById(R.id.web_progress);
				web_progress.setMax(100);
				if (progress < 100) {
					if (web_progress.getVisibility() == View.GONE) {
						web_progress.setVisibility(View.VISIBLE);
					}
					DisplayUtils.showDialog(ConsultDetailActivity.this);
					web_progress.setProgress(progress);
				} else {
					web_progress.setProgress(100);
					DisplayUtils.hideDialog(ConsultDetailActivity.this);
					animation = AnimationUtils.loadAnimation(
							ConsultDetailActivity.this, R.anim.animation);
					web_progress.startAnimation(animation);
					web_progress.setVisibility(View.INVISIBLE);
				}
			}
		});

		webview.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links load in this WebView, and each navigation installs a fresh chrome client
				// with the same progress handling in place of the current one.
				view.loadUrl(url);
				view.setWebChromeClient(new WebChromeClient() {

					private ProgressBar web_progress;
					private Animation animation;

					@Override
					public void onProgressChanged(WebView view, int progress) {
						web_progress = (ProgressBar) findViewById(R.id.web_progress);
						web_progress.setMax(100);
						if (progress < 100) {
							if (web_progress.getVisibility() == View.GONE) {
								web_progress.setVisibility(View.VISIBLE);
							}
							DisplayUtils.showDialog(ConsultDetailActivity.this);
							web_progress.setProgress(progress);
						} else {
							web_progress.setProgress(100);
							DisplayUtils.hideDialog(ConsultDetailActivity.this);
							animation = AnimationUtils.loadAnimation(
									ConsultDetailActivity.this, R.anim.animation);
							web_progress.startAnimation(animation);
							web_progress.setVisibility(View.INVISIBLE);
						}
					}
				});
				return true;
			}
		});

		System.out.println("newsListModel.getLink() = "
				+ newsListModel.getLink());
		webview.loadUrl(newsListModel.getLink());

		webview.setOnKeyListener(this);
	}

	private void initEvent() {
		commentTv.setOnClickListener(this);
		sharedTv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// Only the share view has an action here; every other id falls to the default case.
		case R.id.shared_tv:
			openShared();
			break;
		default:
			break;
		}
	}

	/**
	 * 分享
	 */
	private void openShared() {
		ClanApplication application = (ClanApplication) getApplication();

		// The query carries the article id and the user id. The whole string goes through
		// EncryptUtil.encryptBASE64 and is sent as the t parameter of the same COMMON_INFO_HTML
		// page.
		String query = StringConfig.COMMON_INFO_HTML + "?type=zqhxq&id="
				+ newsListModel.getArticle_id() + "&user_id="
				+ userInfo.getUser_id() + "&zqh=zqh";
		String shareUrl = StringConfig.COMMON_INFO_HTML + "?t=" + EncryptUtil.encryptBASE64(query);
		// Passes the article title, the share link, a text quoting both, and a logo URL under
		// SERVER_HOST.
		application.share(ConsultDetailActivity.this,
				newsListModel.getTitle(),shareUrl ,
				"分享了 " + newsListModel.getTitle() + "(" + shareUrl + ")",
				Urls.SERVER_HOST + "res/images/logo.png");
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {

		 // Only the key-down of BACK is handled. It steps back in the WebView history and consumes
		 // the event when that is possible; otherwise it returns false so the event continues to
		 // the activity.
		 if (event.getAction() == KeyEvent.ACTION_DOWN) {
			 
         switch (keyCode) {
		 
         case KeyEvent.KEYCODE_BACK:
			 
             if (webview.canGoBack()) {
            	    
				webview.goBack(); 
				 
				return true; 
			 
            }else{
            	return false;
            }
         }
		 }
		return false;
	}

	@Override
	public void back(View view) {
		if (webview.canGoBack()) {

			webview.goBack();

		} else {
			finish();
		}

	}
}
