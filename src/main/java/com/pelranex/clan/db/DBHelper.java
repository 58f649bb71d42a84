/*
 * Builds the region database from an SQL script in the app assets the first time it is opened.
 * onCreate hands the script name to executeAssetsSQL, which joins lines and runs one statement
 * each time a line ends in a semicolon. onUpgrade is empty, so raising the version leaves existing
 * data untouched.
 */
package com.pelranex.clan.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class DBHelper extends SQLiteOpenHelper {

	private Context mContext = null;

	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		mContext = context;
	}

	public DBHelper(Context context) {
		// onCreate reads the asset script through mContext. The database is named "clan" at
		// version 1.
		super(context, "clan", null, 1);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		executeAssetsSQL(db, "dw_region.sql");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * 逐行读取 assets 中的 SQL 脚本，遇到以分号结尾的行时执行累积的语句
	 */
	private void executeAssetsSQL(SQLiteDatabase db, String schemaName) {
		BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(mContext.getAssets()
					.open(schemaName)));
			String line;
			String buffer = "";
			// Lines are joined with no separator, so a statement split across lines needs a space
			// or punctuation at each break; text after the last line ending in a semicolon is
			// never run.
			while ((line = in.readLine()) != null) {
				buffer += line;
				if (line.trim().endsWith(";")) {
					// Every semicolon in the buffer is removed before the statement is run.
					db.execSQL(buffer.replace(";", ""));
					buffer = "";
				}
			}
		} catch (IOException e) {
			// The error is only logged, so onCreate returns normally with whatever statements ran
			// before it.
			Log.e("db-error", e.toString());
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				Log.e("db-error", e.toString());
			}
		}
	}
}
