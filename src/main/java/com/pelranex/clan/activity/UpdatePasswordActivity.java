/*
 * Password change form with old, new and confirm fields, checked locally before a request to
 * UPDATE_PASSWORD with the saved user id. A modal dialog covers the request and is hidden in both
 * callbacks. On success the chat session is logged out through ClanApplication, the stored user
 * info is cleared, and the login screen opens.
 */
package com.pelranex.clan.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.pelranex.clan.config.Urls;
import com.pelranex.clan.ClanApplication;
import com.pelranex.clan.R;
import com.pelranex.clan.domain.HttpResponseModel;
import com.pelranex.clan.domain.UserInfoModel;
import com.pelranex.clan.server.JSONCallBack;
import com.pelranex.clan.server.JSONService;
import com.pelranex.clan.server.JSONServiceImpl;
import com.pelranex.clan.utils.DisplayUtils;
import com.pelranex.clan.utils.SharedPreferenceManager;
import com.pelranex.clan.utils.StringUtils;
import com.easemob.EMCallBack;

import java.util.ArrayList;

import org.apache.commons.httpclient.NameValuePair;

/**
 * @TODO 修改密码页面
 */
public class UpdatePasswordActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText historyPwdEt, newPwdEt, confirmPwdEt;
	private Button confirmBtn;
	/**
	 * These are re-read from the inputs on every click, just before validation.
	 */
	private String historyPwd, newPwd, confirmPwd;
	private JSONService jsonService = new JSONServiceImpl();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题栏
		setContentView(R.layout.update_password_view);
		initView();
		initEvent();
	}

	private void initView() {
		historyPwdEt = (EditText) findViewById(R.id.history_pwd_et);
		newPwdEt = (EditText) findViewById(R.id.new_pwd_et);
		confirmPwdEt = (EditText) findViewById(R.id.confirm_pwd_et);
		confirmBtn = (Button) findViewById(R.id.confirm_btn);
	}

	private void initEvent() {
		confirmBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Input is trimmed, so a field containing only spaces counts as empty.
		historyPwd = historyPwdEt.getText().toString().trim();
		newPwd = newPwdEt.getText().toString().trim();
		confirmPwd = confirmPwdEt.getText().toString().trim();
		switch (v.getId()) {
		case R.id.confirm_btn:
			updatePassword();
			break;
		}
	}

	/**
	 * 修改密码
	 */
	private void updatePassword() {
		// Checks run in order, and only the first failure shows a message and takes focus. An
		// empty confirm field with a non-empty new password fails the equality check.
		if (StringUtils.isNullOrEmpty(historyPwd)) {
			DisplayUtils.toast(UpdatePasswordActivity.this, "旧密码不能为空!");
			historyPwdEt.requestFocus();
		} else if (StringUtils.isNullOrEmpty(newPwd)) {
			DisplayUtils.toast(UpdatePasswordActivity.this, "新密码不能为空!");
			newPwdEt.requestFocus();
		} else if (!newPwd.equals(confirmPwd)) {
			DisplayUtils.toast(UpdatePasswordActivity.this, "两次密码不一致!");
			confirmPwdEt.requestFocus();
		} else {
			DisplayUtils.showDialog(UpdatePasswordActivity.this);
			UserInfoModel info = SharedPreferenceManager
					.getUserInfo(UpdatePasswordActivity.this);
			ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new NameValuePair("user_id", info.getUser_id()));
			pairs.add(new NameValuePair("old_password", historyPwd));
			pairs.add(new NameValuePair("new_password", newPwd));
			jsonService.getHttpJson(UpdatePasswordActivity.this,
					Urls.UPDATE_PASSWORD, pairs, null,
					new JSONCallBack() {
						@Override
						public void onSuccess(HttpResponseModel jsonModel) {
							DisplayUtils
									.hideDialog(UpdatePasswordActivity.this);
							// Success needs status "1" and a data field that is not the empty
							// string. Anything else shows the server message, or a generic error
							// if that message is empty.
							if (jsonModel.getStatus().equals("1")
									&& !"".equals(jsonModel.getData())) {
								// Logout starts before the toast, and the toast shows the server's
								// message.
								logout();
								DisplayUtils.toast(
										UpdatePasswordActivity.this,
										jsonModel.getMsg());
							} else {
								DisplayUtils
										.toast(
												UpdatePasswordActivity.this,
												StringUtils
														.isNullOrEmpty(jsonModel
																.getMsg()) ? "请求数据错误"
														: jsonModel.getMsg());
							}
						}

						@Override
						public void onFail() {
							DisplayUtils.toast(UpdatePasswordActivity.this,
									"网络错误");
							DisplayUtils.hideDialog(UpdatePasswordActivity.this);
						}
					});
		}
	}

	/**
	 * 退出登录
	 */
	private void logout() {
		// This dialog is dismissed only in the logout success callback.
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage(getResources().getString(R.string.Are_logged_out));
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		ClanApplication.getInstance().logout(new EMCallBack() {

			@Override
			public void onSuccess() {
				// runOnUiThread moves the dialog dismissal and the navigation onto the UI thread.
				runOnUiThread(new Runnable() {
					public void run() {
						pd.dismiss();
						// 重新显示登陆页面
						SharedPreferenceManager
								.clearUserInfo(UpdatePasswordActivity.this);

						finish();
						startActivity(new Intent(UpdatePasswordActivity.this,
								LoginActivity.class));
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {

			}

			@Override
			public void onError(int code, String message) {

			}
		});
	}

}
