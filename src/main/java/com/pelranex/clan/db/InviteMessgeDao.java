/*
 * Stores and reads friend invitations in the new_friends_msgs table through the shared
 * DbOpenHelper. saveMessage inserts a row and writes the new id back onto the message.
 * updateMessage changes one row chosen by that id, and getMessagesList rebuilds every row into an
 * InviteMessage. Status is stored as the enum's ordinal and time as a decimal string, and reading
 * converts both back.
 */
package com.pelranex.clan.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelranex.clan.domain.InviteMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 新的好友邀请表（new_friends_msgs）的读写
 */
public class InviteMessgeDao {
	public static final String TABLE_NAME = "new_friends_msgs";
	public static final String COLUMN_NAME_ID = "id";
	public static final String COLUMN_NAME_FROM = "username";
	public static final String COLUMN_NAME_REASON = "reason";
	public static final String COLUMN_NAME_STATUS = "status";
	public static final String COLUMN_NAME_TIME = "time";

	private DbOpenHelper dbHelper;

	public InviteMessgeDao(Context context) {
		dbHelper = DbOpenHelper.getInstance(context);
	}

	/**
	 * 更新邀请消息（如status），msgId为表中的id
	 */
	public void updateMessage(int msgId, ContentValues values) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// If the database is not open, the update is skipped and nothing is reported.
		if (db.isOpen()) {
			db.update(TABLE_NAME, values, COLUMN_NAME_ID + " = ?", new String[] { String.valueOf(msgId) });
		}
	}

	/**
	 * 保存一条邀请消息，返回它在表中的id
	 */
	public synchronized int saveMessage(InviteMessage message) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME_FROM, message.getFrom());
		values.put(COLUMN_NAME_REASON, message.getReason());
		values.put(COLUMN_NAME_TIME, String.valueOf(message.getTime()));
		// Storing the ordinal ties saved rows to the enum's order: reordering or inserting
		// InviteMesageStatus constants would make old rows read back as a different status.
		values.put(COLUMN_NAME_STATUS, message.getStatus().ordinal());
		// SQLiteDatabase.insert returns -1 on failure, and that -1 would then be set on the
		// message and returned.
		int id = (int) db.insert(TABLE_NAME, null, values);
		message.setId(id);
		return id;
	}

	/**
	 * 所有的邀请消息，新的在前
	 */
	public List<InviteMessage> getMessagesList() {
		List<InviteMessage> msgs = new ArrayList<InviteMessage>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " order by " + COLUMN_NAME_ID + " desc", null);
		while (cursor.moveToNext()) {
			InviteMessage msg = new InviteMessage();
			msg.setId(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_ID)));
			msg.setFrom(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_FROM)));
			msg.setReason(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_REASON)));
			// The time was written with String.valueOf(long), so parseLong reverses it; a null or
			// non-numeric value throws NumberFormatException.
			msg.setTime(Long.parseLong(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TIME))));
			// The stored ordinal indexes values() directly; a number outside the enum's range
			// throws ArrayIndexOutOfBoundsException.
			msg.setStatus(InviteMessage.InviteMesageStatus.values()[cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_STATUS))]);
			msgs.add(msg);
		}
		cursor.close();
		return msgs;
	}
}
