/*
 * Base screen that registers each activity with AppManager when it is created and hands it to
 * AppManager.finishActivity when it is destroyed; back finishes the screen for title-bar buttons.
 */
package com.pelranex.clan.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.pelranex.clan.utils.AppManager;

/**
 * 所有页面的基类
 */
public class BaseActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}

	/** 标题栏返回按钮 */
	public void back(View view) {
		finish();
	}
}
