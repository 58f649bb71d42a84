/*
 * Opens a per-user database, named after the id from HXSDKHelper, holding a users table, a friend
 * request table and a mute settings table. getInstance hands out one shared helper built from the
 * application context. closeDB closes its database and clears the instance, so the next
 * getInstance builds a new helper under the id current at that moment. onCreate makes all three
 * tables at version 3, and onUpgrade adds what older versions lack.
 */
package com.pelranex.clan.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelranex.applib.controller.HXSDKHelper;

public class DbOpenHelper extends SQLiteOpenHelper {

    /**
     * Raising this runs onUpgrade on existing databases, so each raise needs a matching step
     * there.
     */
    private static final int DATABASE_VERSION = 3;

    private static DbOpenHelper instance;

    /**
     * 环信用户表
     */
    private static final String USERNAME_TABLE_CREATE = "CREATE TABLE uers (nick TEXT, avatar TEXT, username TEXT, user_id TEXT PRIMARY KEY);";

    /**
     * 新的好友 table建表语句
     */
    private static final String INVITE_MESSAGE_TABLE_CREATE = "CREATE TABLE new_friends_msgs (id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT, user_img TEXT, real_name TEXT, mobile_phone TEXT, groupid TEXT, groupname TEXT, reason TEXT, status INTEGER, isInviteFromMe INTEGER, time TEXT); ";

    /**
     * 保存群组和成员免打扰设置
     */
    private static final String CREATE_PREF_TABLE = "CREATE TABLE pref (disabled_groups TEXT, disabled_ids TEXT);";

    private DbOpenHelper(Context context) {
        super(context, getUserDatabaseName(), null, DATABASE_VERSION);
    }

    /**
     * The database name is fixed when the helper is built, so switching user needs closeDB before
     * the next call here.
     */
    public static DbOpenHelper getInstance(Context context) {

        if (instance == null) {
            instance = new DbOpenHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 依据环信ID获取数据库名
     */
    private static String getUserDatabaseName() {
        // An id of "abc", for example, gives "abc_demo.db".
        return HXSDKHelper.getInstance().getHXId() + "_demo.db";
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        System.out.println("USERNAME_TABLE_CREATE = "+USERNAME_TABLE_CREATE.toString());
        db.execSQL(USERNAME_TABLE_CREATE);
        db.execSQL(INVITE_MESSAGE_TABLE_CREATE);
        db.execSQL(CREATE_PREF_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each step runs for every version below its target: a version 1 database gets both the
        // avatar column and the pref table, a version 2 database only the pref table.
        if (oldVersion < 2) {
            db.execSQL("ALTER TABLE uers ADD COLUMN avatar TEXT ;");
        }
        if (oldVersion < 3) {
			db.execSQL(CREATE_PREF_TABLE);
        }
    }

    public void closeDB() {
        if (instance != null) {
            try {
                // This opens the database first if it was not yet open, just so it can be closed.
                SQLiteDatabase db = instance.getWritableDatabase();
                db.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            instance = null;
        }
    }

}
