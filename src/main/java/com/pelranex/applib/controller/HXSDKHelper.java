/*
 * Keeps one chat-SDK helper and stores the current chat account name and password in a private
 * preferences file. onInit must run first, because it sets appContext, which every preference
 * getter and setter reads through getPrefs. onInit also starts the SDK. logout ends the SDK
 * session, clears the stored password and then reports success to the caller's callback.
 */
package com.pelranex.applib.controller;

import android.content.Context;
import android.content.SharedPreferences;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;

/**
 * 环信SDK帮助类：初始化SDK，保存当前环信账号（即手机号）和密码
 */
public class HXSDKHelper {
	private static final String PREF_NAME = "hx_sdk_helper";
	private static final String KEY_USERNAME = "username";
	private static final String KEY_PASSWORD = "password";

	/**
	 * Set by the constructor, so getInstance returns null until a subclass has been constructed,
	 * and afterwards returns the most recently constructed helper.
	 */
	private static HXSDKHelper me = null;

	protected Context appContext = null;

	protected HXSDKHelper() {
		me = this;
	}

	public static HXSDKHelper getInstance() {
		return me;
	}

	/**
	 * 在Application的onCreate中调用一次
	 */
	public synchronized void onInit(Context context) {
		appContext = context.getApplicationContext();
		EMChat.getInstance().init(appContext);
	}

	private SharedPreferences getPrefs() {
		return appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/** 当前环信ID */
	public String getHXId() {
		return getPrefs().getString(KEY_USERNAME, null);
	}

	public void setHXId(String hxId) {
		getPrefs().edit().putString(KEY_USERNAME, hxId).commit();
	}

	public String getPassword() {
		return getPrefs().getString(KEY_PASSWORD, null);
	}

	public void setPassword(String password) {
		getPrefs().edit().putString(KEY_PASSWORD, password).commit();
	}

	/** 环信会话是否仍然有效（可免登录） */
	public boolean isLogined() {
		return EMChatManager.getInstance().getCurrentUser() != null;
	}

	/** 退出环信，清除密码 */
	public void logout(EMCallBack callback) {
		EMChatManager.getInstance().logout();
		// Putting null removes the key, so getPassword then returns null while getHXId keeps the
		// account name.
		setPassword(null);
		if (callback != null) {
			callback.onSuccess();
		}
	}
}
