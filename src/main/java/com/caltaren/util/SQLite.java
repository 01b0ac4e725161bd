/*
 * Opens robot_chat.db and creates the single message table that MessageService reads and writes.
 */
package com.caltaren.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLite extends SQLiteOpenHelper{

	private static final int DATABASEVERSION = 4;
    private static final String DATABASENAME = "robot_chat.db";
    public SQLite(Context context) {
		super(context, DATABASENAME, null, DATABASEVERSION);
	}

	/*
     * 创建数据表
     */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// The columns match the insert in MessageService.add, except other, which that insert
		// leaves null.
		db.execSQL("CREATE TABLE message (id integer primary key autoincrement, content varchar(256), ref varchar(32), type integer, openid varchar(64), time varchar(32), isfail integer, other varchar(256), duration integer)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table and every stored message, then recreates it empty.
		db.execSQL("DROP TABLE IF EXISTS message");
        onCreate(db);
	}

}
