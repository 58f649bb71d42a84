/*
 * First-run guide screen. Entering, from the enter handler or the title-bar back button, writes
 * isFirstIn as false to the "first_pref" preferences, opens LoginActivity and closes the guide.
 */
package com.pelranex.clan.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.pelranex.clan.R;

/**
 * 引导页面：第一次运行时显示
 */
public class GuideActivity extends BaseActivity {
	private static final String SHAREDPREFERENCES_NAME = "first_pref";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
	}

	/** 进入应用：记录已不是第一次运行，跳到登录页面 */
	public void enter(View view) {
		SharedPreferences preferences = getSharedPreferences(
				SHAREDPREFERENCES_NAME, MODE_PRIVATE);
		preferences.edit().putBoolean("isFirstIn", false).commit();
		startActivity(new Intent(GuideActivity.this, LoginActivity.class));
		finish();
	}

	@Override
	public void back(View view) {
		// Overrides BaseActivity.back so the title-bar button completes the guide instead of only
		// finishing it.
		enter(view);
	}
}
