/*
 * Stores chat messages in the message table through the SQLite helper and reads them back. Inserts
 * return the new row id, and reads return raw cursors that the caller must close.
 */
package com.caltaren.object;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.caltaren.data.MessageItem;
import com.caltaren.util.SQLite;

public class MessageService {

	private SQLite sqlite = null;

	public MessageService(Context context) {
		sqlite = new SQLite(context);
	}

	/**
	 * 增一个消息
	 * */
	public int add(MessageItem message) {
		SQLiteDatabase db = sqlite.getWritableDatabase();
		db.execSQL(
				"insert into message(content,type,ref,openid,time,isfail,duration) values(?,?,?,?,?,?,?)",
				new Object[] { message.getContent(), message.getType(),
						message.getRef(), message.getOpenid(),message.getTime(),message.getIsFail(),message.getDuration() });
		
		// LAST_INSERT_ROWID runs on the same connection as the insert, and id is an integer
		// primary key, so the value is the id of the row just added.
		Cursor cursor = db.rawQuery("select LAST_INSERT_ROWID()", null);
		cursor.moveToFirst();    
		int id = cursor.getInt(0);
		cursor.close(); 
		
		return id;
	}
	
	/**
	 * 根据ID获取一条历史消息
	 * */
	public Cursor getMsgById(Integer id) {
		SQLiteDatabase db = sqlite.getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from message where id=?",
				new String[] { id.toString() });
		return cursor;
	}
	
	public void update(int id,int isFail){
		SQLiteDatabase db = sqlite.getWritableDatabase();
		ContentValues cv = new ContentValues();  
		cv.put("isfail", isFail);  
			
		String whereClause="id=?";  
		String[] whereArgs={id+""};  
		// Only isfail changes, and an id that matches no row updates nothing.
		db.update("message", cv, whereClause, whereArgs);   
	}

	/**
	 * 根据ID、分页获取聊天记录
	 * */
	public Cursor getCursorScrollData(Integer currentMaxId, Integer offset) {
		SQLiteDatabase db = sqlite.getReadableDatabase();

		// Pages backwards: it returns rows with id below currentMaxId, newest first, at most
		// offset of them. For example, currentMaxId 50 and offset 20 give ids 49 down to 30 when
		// none are missing.
		Cursor cursor = db.rawQuery(
				"select * from message  where id<? ORDER BY id DESC limit ?",
				new String[] { currentMaxId.toString(), offset.toString() });

		return cursor;
	}

	/**
	 * 删除一个消息
	 * */
	public void del(int id) {
		SQLiteDatabase db = sqlite.getReadableDatabase();

		String whereClause="id=?";  
		String[] whereArgs={id+""};  
		db.delete("message", whereClause, whereArgs);
	}
	
	/**
	 * 清空所有消息
	 * */
	public void clear(){
		SQLiteDatabase db = sqlite.getReadableDatabase();
		// A null where clause deletes every row of the table.
		db.delete("message",null, null);
	}
}
