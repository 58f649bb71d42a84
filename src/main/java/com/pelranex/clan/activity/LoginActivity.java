/*
 * Shows the login screen and signs the user in to the app server and then to the chat server. If
 * the chat helper already reports a session, onCreate only opens MainActivity and builds nothing
 * else; otherwise it builds the form and starts location updates, which keep saving the latest
 * coordinates for login() to send. Typing 11 or more characters in the username field starts a
 * background lookup, and its result reaches the UI thread through handler, which sets the avatar.
 * login() posts the form; only on status "1" does it save the returned user data, broadcast
 * "update_user_data" and call loginSuccess(). loginSuccess() logs in to the chat server, and only
 * after that succeeds are the credentials stored and MainActivity opened.
 */
package com.pelranex.clan.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.pelranex.clan.config.Urls;
import com.pelranex.clan.ClanApplication;
import com.pelranex.clan.ClanHXSDKHelper;
import com.pelranex.clan.R;
import com.pelranex.clan.domain.HttpResponseModel;
import com.pelranex.clan.domain.LatLngModel;
import com.pelranex.clan.domain.SurModel;
import com.pelranex.clan.domain.UserInfoModel;
import com.pelranex.clan.server.JSONCallBack;
import com.pelranex.clan.server.JSONService;
import com.pelranex.clan.server.JSONServiceImpl;
import com.pelranex.clan.utils.AppManager;
import com.pelranex.clan.utils.BitmapManager;
import com.pelranex.clan.utils.CommonUtils;
import com.pelranex.clan.utils.DisplayUtils;
import com.pelranex.clan.utils.GsonUtils;
import com.pelranex.clan.utils.LoadUserListUtils;
import com.pelranex.clan.utils.SharedPreferenceManager;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.NameValuePair;

/**
 * 登录页面
 * 
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	public static final int REQUEST_CODE_SETNICK = 1;

	private EditText usernameEditText;
	private EditText passwordEditText;
	private TextView findPassword;
	private Button loginBtn;
	private TextView registerBtn;

	/**
	 * Set to true only in onCreate's already-logged-in branch, and read by onResume.
	 */
	private boolean autoLogin = false;

	/**
	 * Filled, trimmed, by login() and reused by loginSuccess() for the chat login and for saving
	 * to the application.
	 */
	private String currentUsername;
	private String currentPassword;
	private ImageView userImg;
	private JSONService jsonService = new JSONServiceImpl();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 如果用户名密码都有，直接进入主页面
		if (ClanHXSDKHelper.getInstance().isLogined()) {
			autoLogin = true;
			startActivity(new Intent(LoginActivity.this, MainActivity.class));

		} else {
			setContentView(R.layout.activity_login);

			initBMap();
			usernameEditText = (EditText) findViewById(R.id.username);
			passwordEditText = (EditText) findViewById(R.id.password);

			usernameEditText.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// Any change to the username, including the prefill below, empties the
					// password, so a password never stays next to an edited username.
					passwordEditText.setText(null);
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					// Each edit that leaves 11 or more characters starts a new thread, so typing
					// past that length can start several lookups that overlap.
					if (s.length() >= 11) {
						new Thread() {
							public void run() {
								try {
									/**
									 * 在此处处理同通讯录的联查 并更新UI
									 */
									List<UserInfoModel> lists = LoadUserListUtils
											.getNotContactsList(
													LoginActivity.this,
													usernameEditText
															.getText()
															.toString().trim());
									// what=1 carries the non-empty list and what=0 means no match;
									// if the lookup throws, no message is sent and the avatar
									// stays as it was.
									Message msg = handler.obtainMessage();
									if (lists.size() > 0) {
										msg.what = 1;
										msg.obj = lists;
									} else {
										msg.what = 0;
									}
									handler.sendMessage(msg);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}.start();
					}
				}
			});
			// Setting the text also fires the watcher above: it clears the password and, for 11 or
			// more characters, starts a lookup. The cursor is then placed at the end of the text.
			if (ClanApplication.getInstance().getUserName() != null) {
				usernameEditText
						.setText(ClanApplication.getInstance().getUserName());
				// 设置光标
				usernameEditText.requestFocus();
				usernameEditText.setSelection(usernameEditText.getText()
						.toString().length());
			}

			userImg = (ImageView) findViewById(R.id.user_img);
			findPassword = (TextView) findViewById(R.id.find_password);
			findPassword.setOnClickListener(this);

			loginBtn = (Button) findViewById(R.id.login_btn);
			loginBtn.setOnClickListener(this);
			registerBtn = (TextView) findViewById(R.id.register_btn);
			registerBtn.setOnClickListener(this);
		}
	}

	/**
	 * Created while the activity is constructed, so it is bound to the main looper and can touch
	 * userImg. Case 0 shows the bundled default avatar rounded at 80x80; case 1 loads the first
	 * match's image from the server host, with the default drawable as placeholder and error
	 * image.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.user_img);
				Bitmap bm = BitmapManager.getRoundBitmap(bitmap, 80.0F, 80.0F);
				userImg.setImageBitmap(bm);
				break;

			case 1:
				List<UserInfoModel> users = (List<UserInfoModel>) msg.obj;
				if (users.size() > 0) {
					UserInfoModel user = users.get(0);
					BitmapManager.loadImage(LoginActivity.this,
							Urls.SERVER_HOST + user.getUser_img(),
							userImg, R.drawable.user_img, R.drawable.user_img,
							true);
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 百度地图定位SDK
	 **/
	LocationClient mLocationClient;

	public MyLocationListenner myListener = new MyLocationListenner();

	/**
	 * Stopped only in onDestroy, so with a 5000 ms scan span fixes keep arriving and overwriting
	 * the saved coordinates for as long as the activity lives.
	 */
	private void initBMap() {
		mLocationClient = new LocationClient(getApplicationContext()); // 声明LocationClient类
		LocationClientOption option = new LocationClientOption();
		option.setCoorType("gcj02"); // 设置国测局经纬度坐标系
		option.setScanSpan(5000); // 设置发起定位请求的间隔（5秒）
		option.setAddrType("all"); // 地址详细信息
		mLocationClient.setLocOption(option);
		mLocationClient.start(); // 开启定位
		mLocationClient.registerLocationListener(myListener); // 注册监听函数
		if (mLocationClient != null && mLocationClient.isStarted()) { // 判断定位客户端是否为空且已启动
			mLocationClient.requestLocation(); // 请求一次定位
		}
	}

	/**
	 * Each non-null fix overwrites the LatLng kept in shared preferences, which login() reads
	 * back; a null fix is ignored, so the previous coordinates remain.
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// 接收定位数据
			if (location != null) {
				Log.d("map", "Latitude = " + location.getLatitude()); // 纬度
				Log.d("map", "Longitude = " + location.getLongitude()); // 经度
				Log.d("map", "addr=" + location.getAddrStr()); // 详细地址
				LatLngModel latLngModel = new LatLngModel();
				latLngModel.setLat(location.getLatitude());
				latLngModel.setLng(location.getLongitude());
				SharedPreferenceManager.saveLatLng(LoginActivity.this,
						latLngModel);
				// Static, so it outlives this activity instance and is shared by all instances.
				lastLocation = location;
			}

		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/**
	 * 最后经纬度及百度所返回的地址信息
	 **/
	static BDLocation lastLocation;

	/**
	 * 登录
	 * 
	 */
	private void login() {
		// Checked before the dialog is shown, so none of these early returns has a dialog to hide.
		if (!CommonUtils.isNetWorkConnected(this)) {
			Toast.makeText(this, R.string.network_isnot_available,
					Toast.LENGTH_SHORT).show();
			return;
		}

		currentUsername = usernameEditText.getText().toString().trim();
		currentPassword = passwordEditText.getText().toString().trim();

		if (TextUtils.isEmpty(currentUsername)) {
			Toast.makeText(this, R.string.User_name_cannot_be_empty,
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(currentPassword)) {
			Toast.makeText(this, R.string.Password_cannot_be_empty,
					Toast.LENGTH_SHORT).show();
			return;
		}
		// From here the dialog must be hidden on every outcome: it is hidden on a non-"1" status,
		// on onFail, and on chat success or chat error.
		DisplayUtils.showDialog(this);
		// These may be coordinates saved by an earlier fix or session if no fix has arrived yet in
		// this one.
		LatLngModel latLngModel = SharedPreferenceManager.getLatLng(this);

		// POST请求数据 登录
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new NameValuePair("tel", currentUsername));
		pairs.add(new NameValuePair("password", currentPassword));
		pairs.add(new NameValuePair("latitude", String.valueOf(latLngModel
				.getLat())));
		pairs.add(new NameValuePair("longitude", String.valueOf(latLngModel
				.getLng())));
		jsonService.postHttpJson(this,
				Urls.LOGIN,
				pairs, null, new JSONCallBack() {
					@Override
					public void onSuccess(HttpResponseModel jsonModel) {
						// The same data JSON is parsed twice: once as SurModel and once as
						// UserInfoModel. The UserInfoModel is saved both as the user info and as
						// the current family tree.
						if (jsonModel.getStatus().equals("1")) {
							Gson gson = GsonUtils.getInstance();
							SurModel surModel = gson.fromJson(
									jsonModel.getData(), SurModel.class);
							SharedPreferenceManager.saveCurrentSurInfo(
									LoginActivity.this, surModel);
							Type type = new TypeToken<UserInfoModel>() {
							}.getType();
							UserInfoModel infoModel = gson.fromJson(
									jsonModel.getData(), type);
							SharedPreferenceManager.saveUserInfo(
									LoginActivity.this, infoModel);
							SharedPreferenceManager
									.saveCurrentFamilyTree(LoginActivity.this, infoModel);
							// Receivers of "update_user_data" get the new UserInfoModel under
							// "userInfo". The dialog stays up until the chat login reports back.
							Intent loginIntent = new Intent();
							loginIntent.setAction("update_user_data");
							loginIntent.putExtra("userInfo", infoModel);
							sendBroadcast(loginIntent);
							loginSuccess();
						} else {
							DisplayUtils.toast(LoginActivity.this,
									jsonModel.getMsg());
							DisplayUtils.hideDialog(LoginActivity.this);
						}
					}

					@Override
					public void onFail() {
						DisplayUtils.hideDialog(LoginActivity.this);
						DisplayUtils.toast(LoginActivity.this, "网络错误");
					}
				});
	}

	/**
	 * 登录成功后登录聊天服务器
	 */
	private void loginSuccess() {
		// 调用sdk登陆方法登陆聊天服务器
		EMChatManager.getInstance().login(currentUsername, currentPassword,
				new EMCallBack() {

					@Override
					public void onSuccess() {
						// Stored only after the chat login succeeds, so the username prefilled in
						// onCreate comes from the last successful login.
						ClanApplication.getInstance().setUserName(
								currentUsername);
						ClanApplication.getInstance().setPassword(
								currentPassword);

						// ** 第一次登录或者之前logout后再登录，加载所有本地群和回话
						EMGroupManager.getInstance().loadAllGroups();
						EMChatManager.getInstance().loadAllConversations();
						// Failures here are only logged, so MainActivity still opens.
						try {
							// 处理好友和群组
							LoadUserListUtils.processContactsAndGroups(LoginActivity.this);
						} catch (EaseMobException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}

						Intent intent = new Intent(LoginActivity.this,
								MainActivity.class);
						startActivity(intent);
						// finish() removes the login screen, so Back from MainActivity does not
						// return here.
						finish();
						DisplayUtils.hideDialog(LoginActivity.this);
					}

					@Override
					public void onProgress(int progress, String status) {

					}

					@Override
					public void onError(final int code, final String message) {
						// The app-server login and the data it saved remain in place; only the
						// dialog is closed and the chat error message is shown.
						DisplayUtils.hideDialog(LoginActivity.this);
						DisplayUtils.toast(LoginActivity.this, "登录聊天服务器失败: " + message);
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This is the last statement of the method, so both branches end the same way.
		if (autoLogin) {
			return;
		}
	}

	/**
	 * 登录、注册、找回密码点击事件
	 * 
	 * @param v
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn:
			login();
			break;

		case R.id.register_btn:
			startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
			break;
		case R.id.find_password:
			Intent findPassIntent = new Intent(this, ForgetPassActivity.class);
			startActivity(findPassIntent);
			break;
		default:
			break;
		}
	}

	@Override
	public void back(View view) {
		super.back(view);
		// Leaving this screen by its back control exits the whole app through AppManager.
		AppManager.getAppManager().AppExit(this);
	}

	@Override
	protected void onDestroy() {
		if (mLocationClient != null) {
			mLocationClient.stop(); // 页面销毁关闭定位
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Exits the app on Back key down, then still passes the event to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			AppManager.getAppManager().AppExit(this);
		}
		return super.onKeyDown(keyCode, event);
	}

}
