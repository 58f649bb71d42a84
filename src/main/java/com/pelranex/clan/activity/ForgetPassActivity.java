/*
 * Lets a user reset a password by phone in two steps. The send-code button requests an SMS code
 * for the typed phone number and starts a 60-second countdown that keeps that button disabled. The
 * submit button validates the form and posts the phone number, code and new password to the reset
 * endpoint. onClick copies all four inputs into shared string fields before dispatching, so
 * resetPassword works on the values captured at that click. The countdown's timer and counter are
 * shared by the UI-thread tick and the SMS response handler, which cancels the countdown when the
 * server reports a failure.
 */
package com.pelranex.clan.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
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

/**
 * 描述：忘记密码的页面
 */
public class ForgetPassActivity extends BaseActivity implements View.OnClickListener {

    private EditText userNameEt, validateEt, userPassEt, confirmUserPassEt;
    private Button sendValidateBtn,forgetBtn;
    private JSONService jsonService = new JSONServiceImpl();
    /**
     * Trimmed snapshots of the inputs, refreshed at the start of every click; resetPassword
     * validates these instead of reading the views.
     */
    private String username, validateCodeString, userpass, confirmUserPass;
    /**
     * Seconds left in the resend countdown; each send resets it to 60 and each tick lowers it by
     * one. The first tick runs at delay 0 and shows 59, so the 60th tick reaches 0 about 59
     * seconds later.
     */
    private int recLen = 60;
    /**
     * Each send replaces this with a new Timer; the cancel calls in the tick and in the SMS
     * response act on whichever timer the field holds at that moment.
     */
    private Timer timer = null;
    private TimerTask task = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forget_view);
        initView();
        initEvent();
    }

    private void initView() {
        userNameEt = (EditText) findViewById(R.id.user_name);
        validateEt = (EditText) findViewById(R.id.validate_et);
        userPassEt = (EditText) findViewById(R.id.user_pass);
        confirmUserPassEt = (EditText) findViewById(R.id.confirm_user_pass);
        sendValidateBtn = (Button) findViewById(R.id.send_validate_btn);
        forgetBtn = (Button) findViewById(R.id.forget_btn);
    }

    private void initEvent() {
        sendValidateBtn.setOnClickListener(this);
        forgetBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // All four fields are read on every click, whichever button was pressed, so the submit
        // path always sees the current text.
        username = userNameEt.getText().toString().trim();
        validateCodeString = validateEt.getText().toString().trim();
        userpass = userPassEt.getText().toString().trim();
        confirmUserPass = confirmUserPassEt.getText().toString().trim();
        switch (v.getId()) {
            case R.id.send_validate_btn:
                // A code is requested only for a non-empty phone field; a blank field shows a
                // toast and leaves the button enabled.
                if (!StringUtils.isNullOrEmpty(username)) {
                    recLen = 60;
                    timer = new Timer();
                    task = new TimerTask() {
                        @Override
                        public void run() {
                            // TimerTask runs on the timer's background thread, so the counter
                            // change and the button updates are posted to the UI thread.
                            runOnUiThread(new Runnable() { // UI thread
                                @Override
                                public void run() {
                                    recLen--;
                                    sendValidateBtn.setText("重新发送(" + recLen + ")");
                                    // At zero the timer stops and the button is restored, ending
                                    // the countdown.
                                    if (recLen <= 0) {
                                        timer.cancel();
                                        sendValidateBtn.setText("获取验证码");
                                        sendValidateBtn.setEnabled(true);
                                    }
                                }
                            });
                        }
                    };
                    timer.schedule(task, 0, 1000);
                    // The button is disabled before the request goes out, so it cannot be pressed
                    // again while the countdown runs.
                    sendValidateBtn.setEnabled(false);
                    sendMessage(username);
                } else {
                    DisplayUtils.toast(this, "手机号不能为空!");
                }
                break;
            case R.id.forget_btn:
                resetPassword();
                break;
            default:
                break;
        }
    }

    private void sendMessage(String username) {
        ArrayList<NameValuePair> params = new ArrayList<>();
        // The phone number is passed through EncryptUtil.encryptBASE64 here, while the reset
        // request later sends it as typed.
        params.add(new NameValuePair("tel", EncryptUtil.encryptBASE64(username)));
        params.add(new NameValuePair("type", String.valueOf(2)));
        jsonService.postHttpJson(this, Urls.SENDMOBILE, params, null, new JSONCallBack() {
            @Override
            public void onSuccess(HttpResponseModel jsonModel) {
                // 验证码发到手机，由服务器在找回时核对
                if (!jsonModel.getStatus().equals("1")) {
                    timer.cancel();
                    sendValidateBtn.setText("获取验证码");
                    sendValidateBtn.setEnabled(true);
                }
                DisplayUtils.toast(ForgetPassActivity.this, jsonModel.getMsg());
            }

            @Override
            public void onFail() {
                DisplayUtils.toast(ForgetPassActivity.this, "网络错误!");
            }
        });
    }

    /**
     * 找回密码
     */
    public void resetPassword() {
        String st1 = getResources().getString(R.string.User_name_cannot_be_empty);
        String st2 = getResources().getString(R.string.Password_cannot_be_empty);
        String st3 = getResources().getString(R.string.Confirm_password_cannot_be_empty);
        String st4 = getResources().getString(R.string.Two_input_password);

        // Checks run in a fixed order: phone, code, password, confirmation, then equality. The
        // first failure shows its toast and, except for the mismatch case, focuses the matching
        // field.
        if (TextUtils.isEmpty(username)) {
            DisplayUtils.toast(this, st1);
            userNameEt.requestFocus();
        } else if(TextUtils.isEmpty(validateCodeString)){
            DisplayUtils.toast(this, "验证码不能为空");
            validateEt.requestFocus();
        }  else if (TextUtils.isEmpty(userpass)) {
            DisplayUtils.toast(this, st2);
            userPassEt.requestFocus();
        } else if (TextUtils.isEmpty(confirmUserPass)) {
            DisplayUtils.toast(this, st3);
            confirmUserPassEt.requestFocus();
        } else if (!userpass.equals(confirmUserPass)) {
            DisplayUtils.toast(this, st4);
        } else if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(userpass)) {
            // The progress dialog is dismissed in both the success callback and the failure
            // callback.
            final ProgressDialog pd = new ProgressDialog(ForgetPassActivity.this);
            pd.setMessage("正在找回...");
            pd.show();

            ArrayList<NameValuePair> params = new ArrayList<>();
            params.add(new NameValuePair("mobile_phone", username));
            params.add(new NameValuePair("tel_code", validateCodeString));
            params.add(new NameValuePair("password", userpass));

            jsonService.postHttpJson(this, Urls.FORGET_PASS, params, null, new JSONCallBack() {
                @Override
                public void onSuccess(HttpResponseModel jsonModel) {
                    pd.dismiss();
                    // Status "1" means the reset succeeded and closes the screen; any other status
                    // keeps the form open and shows the server's message.
                    if (jsonModel.getStatus().equals("1")) {
                        DisplayUtils.toast(ForgetPassActivity.this, "找回成功");
                        finish();
                    } else {
                        DisplayUtils.toast(ForgetPassActivity.this, jsonModel.getMsg());
                    }
                }

                @Override
                public void onFail() {
                    pd.dismiss();
                    DisplayUtils.toast(ForgetPassActivity.this, "网络错误!");
                }
            });
        }
    }
}
