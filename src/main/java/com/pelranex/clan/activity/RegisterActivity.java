/*
 * Registers a new account from a real name, a phone number, a verification code and a password
 * typed twice. The send button posts the phone number to request a code and starts a 60-second
 * countdown on the button. The register button checks the fields locally. If they pass, it posts
 * them to the register endpoint behind a progress dialog and closes the screen on success. onClick
 * copies every field into member fields before dispatching, and register reads that shared state.
 */
package com.pelranex.clan.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.pelranex.clan.config.Urls;
import com.pelranex.clan.R;
import com.pelranex.clan.domain.HttpResponseModel;
import com.pelranex.clan.server.JSONCallBack;
import com.pelranex.clan.server.JSONService;
import com.pelranex.clan.server.JSONServiceImpl;
import com.pelranex.clan.utils.DisplayUtils;
import com.pelranex.clan.utils.EncryptUtil;
import com.pelranex.clan.utils.StringUtils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.httpclient.NameValuePair;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	private EditText userNameEditText;
	private EditText passwordEditText;
	private EditText confirmPwdEditText;
	private EditText realNameEt;
	private String username;
	private String realName;
	private EditText validateEt;
	private String confirm_pwd;
	private String pwd;
	private String validateCode;
	private Button sendValidateBtn,registerBtn;
	/**
	 * Seconds left in the resend countdown; reset to 60 on each send.
	 */
	private int recLen = 60;
	/**
	 * Recreated on each send; this same reference is cancelled both by the countdown's end and by
	 * a rejected send.
	 */
	private Timer timer = null;
	private TimerTask task = null;
	/**
	 * One service instance serves both the code request and registration.
	 */
	private JSONService jsonService = new JSONServiceImpl();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initView();
		initEvent();
	}

	private void initView() {
		userNameEditText = ((EditText) findViewById(R.id.username));
		passwordEditText = ((EditText) findViewById(R.id.password));
		confirmPwdEditText = ((EditText) findViewById(R.id.confirm_password));
		validateEt = (EditText)findViewById(R.id.validate_et);
		realNameEt = (EditText)findViewById(R.id.real_name);
		sendValidateBtn = (Button)findViewById(R.id.send_validate_btn);
		registerBtn = (Button)findViewById(R.id.register_btn);
	}

	private void initEvent() {
		sendValidateBtn.setOnClickListener(this);
		registerBtn.setOnClickListener(this);
		realNameEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	@Override
	public void back(View view) {
		// Closes the screen directly without calling the base implementation.
		finish();
	}

	private void sendMessage(String username) {
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		// The phone number is sent Base64-encoded here, with type "1".
		pairs.add(new NameValuePair("tel", EncryptUtil.encryptBASE64(username)));
		pairs.add(new NameValuePair("type", String.valueOf(1)));
		jsonService.postHttpJson(this,
				Urls.SENDMOBILE,
				pairs, null, new JSONCallBack() {

					// A status other than "1" stops the countdown at once and restores the button
					// so the user can retry; the server message is toasted either way.
					@Override
					public void onSuccess(HttpResponseModel jsonModel) {
						// 验证码发到手机，由服务器在注册时核对
						if(!jsonModel.getStatus().equals("1")){
							timer.cancel();
							sendValidateBtn.setText("获取验证码");
							sendValidateBtn.setEnabled(true);
						}
						DisplayUtils.toast(RegisterActivity.this,jsonModel.getMsg());
					}

					@Override
					public void onFail() {
						DisplayUtils.toast(RegisterActivity.this, "网络错误!");
					}

				});
	}


	@Override
	public void onClick(View v) {
		// All five fields are read on every click, so register() always sees the current text.
		realName=realNameEt.getText().toString().trim();
		username = userNameEditText.getText().toString().trim();
		validateCode=validateEt.getText().toString().trim();
		pwd = passwordEditText.getText().toString().trim();
		confirm_pwd = confirmPwdEditText.getText().toString().trim();
		switch (v.getId()) {
		case R.id.register_btn:
			register();
			break;
		case R.id.send_validate_btn:
			if (!StringUtils.isNullOrEmpty(username)) {
				recLen = 60;
				timer = new Timer();
				task = new TimerTask() {

					@Override
					public void run() {
						// TimerTask runs on a background thread, so the button updates are posted
						// to the UI thread.
						runOnUiThread(new Runnable() {
							public void run() {
								// The first tick fires immediately, so the button shows 59 at
								// once. The 60th tick, about 59 seconds later, takes recLen to 0
								// and restores the button.
								recLen--;
								sendValidateBtn.setText("重新发送(" + recLen + ")");
								if (recLen <= 0) {
									timer.cancel();
									sendValidateBtn.setText("获取验证码");
									sendValidateBtn.setEnabled(true);

								}
							}
						});
					}
				};

				// First run at 0 ms, then every 1000 ms.
				timer.schedule(task, 0, 1000);
				// Disabled before sending so the code cannot be requested again while the
				// countdown runs.
				sendValidateBtn.setEnabled(false);
				sendMessage(username);
			}else {
				DisplayUtils.toast(this, "手机号不能为空!");
			}
			break;
		default:
			break;
		}
	}


	
	/**
	 * Checks run in order and stop at the first failure, which toasts a message and, except for
	 * mismatched passwords, focuses the field. All checks use trimmed text. The verification code
	 * is not checked here.
	 */
	public void register() {
		 String st1 = getResources().getString(
		 R.string.User_name_cannot_be_empty);
		 String st2 =
		 getResources().getString(R.string.Password_cannot_be_empty);
		 String st3 = getResources().getString(
		 R.string.Confirm_password_cannot_be_empty);
		 String st4 = getResources().getString(R.string.Two_input_password);
		 final String st5 = getResources().getString(R.string.Is_the_registered);
		 final String st6 = getResources().getString(R.string.Registered_successfully);

		if (StringUtils.isNullOrEmpty(realName)) {
			DisplayUtils.toast(this, "真实姓名不能为空");
			realNameEt.requestFocus();
		} else if(!StringUtils.checkNameChese(realName)){
			DisplayUtils.toast(this, "真实姓名请输入中文");
			realNameEt.requestFocus();
		}
		else if (TextUtils.isEmpty(username)) {
		 DisplayUtils.toast(this, st1);
		 userNameEditText.requestFocus();
		}else if (TextUtils.isEmpty(pwd)) {
		 DisplayUtils.toast(this, st2);
		 passwordEditText.requestFocus();
		 } else if (TextUtils.isEmpty(confirm_pwd)) {
		 DisplayUtils.toast(this, st3);
		 confirmPwdEditText.requestFocus();
		 } else if (!pwd.equals(confirm_pwd)) {
		 DisplayUtils.toast(this, st4);
		 } else if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(pwd)) {
			// Earlier branches have already ruled out an empty phone number or password, so this
			// branch is reached whenever every check passes.
			final ProgressDialog pd = new ProgressDialog(this);
			pd.setMessage(st5);
			pd.show();
			ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
			// The phone number goes as typed here, unlike the Base64 form used when requesting the
			// code.
			pairs.add(new NameValuePair("tel", username));
			pairs.add(new NameValuePair("tel_code", validateCode));
			pairs.add(new NameValuePair("password", pwd));
			pairs.add(new NameValuePair("real_name", realName));


			jsonService.postHttpJson(this,
					Urls.REGISTER,
					pairs, null, new JSONCallBack() {

						@Override
						public void onSuccess(HttpResponseModel jsonModel) {
							// Dismissed in both callbacks so the dialog does not stay up after the
							// request ends.
							pd.dismiss();
							// Status "1" toasts success and closes the screen; any other status
							// shows the server message and keeps the form open.
							if(jsonModel.getStatus().equals("1")){
								DisplayUtils.toast(RegisterActivity.this, st6);
								finish();
							}else {
								DisplayUtils.toast(RegisterActivity.this,jsonModel.getMsg());
							}
						}

						@Override
						public void onFail() {
							pd.dismiss();
							DisplayUtils.toast(RegisterActivity.this, "网络错误!");
						}

					});
		}

	}

}
