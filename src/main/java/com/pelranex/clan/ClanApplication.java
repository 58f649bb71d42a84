/*
 * Application object that builds the chat helper on start and forwards account name and password
 * access to it. It holds the in-memory contact map that other screens read through getInstance,
 * and logout drops that map before logging out of chat. share sends a plain-text share through the
 * system chooser.
 */
package com.pelranex.clan;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.pelranex.clan.domain.UserInfoModel;
import com.easemob.EMCallBack;

import java.util.Map;

public class ClanApplication extends Application {

	/**
	 * Set in onCreate, so getInstance returns null before the application has been created.
	 */
	private static ClanApplication instance;

	private ClanHXSDKHelper hxSDKHelper;

	/** 联系人列表，以用户名（手机号）为键 */
	private Map<String, UserInfoModel> contactList;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		hxSDKHelper = new ClanHXSDKHelper();
		hxSDKHelper.onInit(this);
	}

	public static ClanApplication getInstance() {
		return instance;
	}

	/** 当前登录的用户名（手机号） */
	public String getUserName() {
		return hxSDKHelper.getHXId();
	}

	public void setUserName(String username) {
		hxSDKHelper.setHXId(username);
	}

	public void setPassword(String pwd) {
		hxSDKHelper.setPassword(pwd);
	}

	public Map<String, UserInfoModel> getContactList() {
		return contactList;
	}

	public void setContactList(Map<String, UserInfoModel> contactList) {
		this.contactList = contactList;
	}

	/** 退出登录 */
	public void logout(EMCallBack emCallBack) {
		contactList = null;
		hxSDKHelper.logout(emCallBack);
	}

	/** 分享：打开系统的分享选择 */
	public void share(Context ctx, String title, String url, String text, String imageUrl) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		// The title goes in the subject; for example, text "hi" and url U produce the body "hi U".
		intent.putExtra(Intent.EXTRA_TEXT, text + " " + url);
		Intent chooser = Intent.createChooser(intent, getString(R.string.app_name));
		// A non-Activity context cannot start an activity without FLAG_ACTIVITY_NEW_TASK, so the
		// flag is added only in that case.
		if (!(ctx instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		ctx.startActivity(chooser);
	}
}
