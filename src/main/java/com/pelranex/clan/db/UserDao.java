/*
 * Writes the contact list into the uers table through the shared DbOpenHelper, replacing what was
 * stored before. Each user becomes one row holding the user name, nick, avatar and user id.
 */
package com.pelranex.clan.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.pelranex.clan.domain.UserInfoModel;

import java.util.List;

/**
 * 联系人表（uers）的读写
 */
public class UserDao {
	public static final String TABLE_NAME = "uers";
	public static final String COLUMN_NAME_ID = "username";
	public static final String COLUMN_NAME_NICK = "nick";
	public static final String COLUMN_NAME_AVATAR = "avatar";
	public static final String COLUMN_NAME_USER_ID = "user_id";

	private DbOpenHelper dbHelper;

	public UserDao(Context context) {
		dbHelper = DbOpenHelper.getInstance(context);
	}

	/**
	 * 保存好友列表（替换原有的）
	 */
	public void saveContactList(List<UserInfoModel> contactList) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			// Emptying the table first means that users missing from the new list disappear, and
			// an empty list leaves the table empty.
			db.delete(TABLE_NAME, null, null);
			for (UserInfoModel user : contactList) {
				ContentValues values = new ContentValues();
				values.put(COLUMN_NAME_ID, user.getUsername());
				values.put(COLUMN_NAME_NICK, user.getNick());
				values.put(COLUMN_NAME_AVATAR, user.getAvatar());
				values.put(COLUMN_NAME_USER_ID, user.getUser_id());
				// replace rather than insert: on a conflict with a uniqueness constraint, the
				// existing row is swapped for this one instead of failing.
				db.replace(TABLE_NAME, null, values);
			}
		}
	}
}
