/*
 * Logs the user out from a single button. A progress dialog is shown, ClanApplication is asked to
 * log out, and on success the stored user, surname, family tree and region preferences are
 * cleared. The local database is then closed, and the screen finishes and opens LoginActivity.
 */
package com.pelranex.clan.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelranex.clan.ClanApplication;
import com.pelranex.clan.R;
import com.pelranex.clan.db.DbOpenHelper;
import com.pelranex.clan.utils.SharedPreferenceManager;
import com.easemob.EMCallBack;

/**
 * 设置页面：退出登录
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_view);
		findViewById(R.id.logout_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		logout();
	}

	/**
	 * 退出登录，清除本地的用户数据
	 */
	private void logout() {
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage(getResources().getString(R.string.Are_logged_out));
		// Touching outside the dialog will not close it, so the user cannot leave it while the
		// logout is still pending.
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		ClanApplication.getInstance().logout(new EMCallBack() {

			@Override
			public void onSuccess() {
				// The dialog, preference and activity calls are posted with runOnUiThread, so they
				// run on the UI thread whatever thread the callback arrives on.
				runOnUiThread(new Runnable() {
					public void run() {
						pd.dismiss();
						SharedPreferenceManager.clearUserInfo(SettingsActivity.this);
						SharedPreferenceManager.clearCurrentSurInfo(SettingsActivity.this);
						SharedPreferenceManager.clearCurrentFamilyTree(SettingsActivity.this);
						SharedPreferenceManager.clearRegionId(SettingsActivity.this);
						DbOpenHelper.getInstance(SettingsActivity.this).closeDB();
						finish();
						startActivity(new Intent(SettingsActivity.this, LoginActivity.class));
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {

			}

			// Only onSuccess dismisses the dialog and leaves the screen; progress and error
			// reports change nothing here.
			@Override
			public void onError(int code, String message) {

			}
		});
	}
}
