/*
 * Splash screen that fades in, shows the app's version name, and then routes the user after a 100
 * ms delay. A first-run flag read from preferences sends a new user to the guide screen. Otherwise
 * a worker thread checks the chat SDK login state; if logged in, it loads local groups,
 * conversations and contacts. It then posts LOGIN, which opens the main screen, or NOT_LOGIN,
 * which waits 1000 ms before opening login. Every screen change goes through mHandler.
 */
package com.pelranex.clan.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelranex.clan.ClanHXSDKHelper;
import com.pelranex.clan.R;
import com.pelranex.clan.utils.LoadUserListUtils;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;

/**
 * 快屏页面
 * 
 */
public class SplashActivity extends BaseActivity {
	/**
	 * Pause in milliseconds applied in the NOT_LOGIN branch before the login screen opens.
	 */
	private static final int sleepTime = 1000;
	private TextView versionText;
	private LinearLayout rootLayout;
	private static final String SHAREDPREFERENCES_NAME = "first_pref";
	private static final long SPLASH_DELAY_MILLIS = 100;
	boolean isFirstIn = false;
	/**
	 * Message codes for mHandler. The first two come from init, the last two from the worker
	 * thread in goHome.
	 */
	private static final int GO_HOME = 1000;
	private static final int GO_GUIDE = 1001;
	private static final int LOGIN = 1002;
	private static final int NOT_LOGIN = 1003;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_splash);
		rootLayout = (LinearLayout) findViewById(R.id.splash_root);
		versionText = (TextView) findViewById(R.id.tv_version);
		// If the package lookup fails, getVersion returns the fallback string resource instead.
		versionText.setText(getVersion());
		/** 设置动画效果 **/
		AlphaAnimation animation = new AlphaAnimation(0.5f, 1.0f);
		animation.setDuration(800);
		rootLayout.startAnimation(animation);
		init();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/** 获取版本号 **/
	private String getVersion() {
		String versionName = getResources().getString(R.string.Version_number_is_wrong);
		PackageManager pm = getPackageManager();
		try {
			PackageInfo packinfo = pm.getPackageInfo(getPackageName(), 0);
			versionName = packinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	private void init() {
		/** 判断是否 第一次运行 **/
		SharedPreferences preferences = getSharedPreferences(
				SHAREDPREFERENCES_NAME, MODE_PRIVATE);
		// The default of true sends a fresh install to the guide. This class only reads the flag
		// and never writes it.
		isFirstIn = preferences.getBoolean("isFirstIn", true);
		if (!isFirstIn) {
			mHandler.sendEmptyMessageDelayed(GO_HOME, SPLASH_DELAY_MILLIS);
		} else {
			mHandler.sendEmptyMessageDelayed(GO_GUIDE, SPLASH_DELAY_MILLIS);
		}
	}

	/**
	 * Handler:跳转到不同页面
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GO_HOME:
				goHome();
				break;
			case GO_GUIDE:
				goGuide();
				break;
			case LOGIN:
				startActivity(new Intent(SplashActivity.this, MainActivity.class));
				finish();
				break;
			case NOT_LOGIN:
				try {
					Thread.sleep(sleepTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				startActivity(new Intent(SplashActivity.this, LoginActivity.class));
				finish();
				break;

			}
		}

	};

	private void goHome() {
		new Thread(new Runnable() {
			public void run() {
				if (ClanHXSDKHelper.getInstance().isLogined()) {
					// ** 免登陆情况 加载所有本地群和会话 **//
					EMGroupManager.getInstance().loadAllGroups();
					EMChatManager.getInstance().loadAllConversations();
					// A failure while processing contacts is only logged, and the user still goes
					// on to the main screen.
					try {
						// 处理好友和群组
						LoadUserListUtils
								.processContactsAndGroups(SplashActivity.this);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// 已经登录，直接跳转
					mHandler.sendEmptyMessage(LOGIN);
				} else {
					mHandler.sendEmptyMessage(NOT_LOGIN);
				}
			}
		}).start();
	}

	/**
	 * 跳引导页面
	 */
	private void goGuide() {
		Intent intent = new Intent(SplashActivity.this, GuideActivity.class);
		startActivity(intent);
		finish();
	}

}
