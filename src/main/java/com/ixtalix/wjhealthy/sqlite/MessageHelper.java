/*
 * Keeps received messages in the local SQLite table "message" with a read flag. New messages go in
 * unread. queryAll lists them newest first, and isHasNews checks for any unread row. updateRead
 * marks a single message read, so the flag only moves from 0 to 1.
 */
package com.ixtalix.wjhealthy.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ixtalix.wjhealthy.commontools.BaseDBHelper;
import com.ixtalix.wjhealthy.model.MMessage;

import java.util.ArrayList;
import java.util.List;

public class MessageHelper
{
	private BaseDBHelper helper;
	private String create_sql = "create table if not exists message("
			+ "_id integer primary key autoincrement, "
			+ "message text, time text, title text, extend text, is_read integer)";
	private String TABEL = "message";

	public MessageHelper(Context context)
	{
		helper = BaseDBHelper.getInstance(context);
		helper.open(create_sql);
	}

	public void insert(MMessage msg)
	{
		ContentValues values = new ContentValues();
		values.put("title", msg.title);
		values.put("time", msg.time);
		values.put("message", msg.content);
		values.put("extend", msg.extend);
		// Every new message starts unread; updateRead is the only method here that sets the flag
		// to 1.
		values.put("is_read", 0);
		helper.insert(values, TABEL);
	}

	public void delete(int _id)
	{
		helper.deleteById(TABEL, _id);
	}

	public List<MMessage> queryAll(int page, int limit)
	{
		List<MMessage> list = new ArrayList<MMessage>();
		// Rows come back newest first by descending _id, the whole table in one list.
		String sql = "select * from " + TABEL + " order by _id desc";
		Cursor c = helper.excuteSql(sql, null);
		while (c.moveToNext())
		{
			MMessage message = new MMessage();
			// The integer key is read as a string, the form updateRead takes.
			message.messageId = c.getString(c.getColumnIndex("_id"));
			message.title = c.getString(c.getColumnIndex("title"));
			message.time = c.getString(c.getColumnIndex("time"));
			message.content = c.getString(c.getColumnIndex("message"));
			message.isRead = c.getInt(c.getColumnIndex("is_read"));
			list.add(message);
		}
		c.close();
		return list;
	}

	/**
	 * 判断消息是否有新消息
	 */
	public boolean isHasNews()
	{
		// Scans newest first and stops at the first unread row; an empty or fully read table gives
		// false.
		boolean isNews = false;
		String sql = "select * from " + TABEL + " order by _id desc";
		Cursor c = helper.excuteSql(sql, null);
		while (c.moveToNext())
		{
			int isRead = c.getInt(c.getColumnIndex("is_read"));
			if (isRead == 0)
			{
				isNews = true;
				break;
			}
		}
		c.close();
		return isNews;
	}

	/**
	 * 修改是否已经阅读
	 * 
	 * @param _id
	 */
	public void updateRead(String _id)
	{
		String sql = "update message set is_read=? where _id=?";
		// Both values are bound as string arguments; an _id that matches no row changes nothing.
		helper.update(sql, new String[] { "1", _id });
	}

	public void clear()
	{
		helper.clear(TABEL);
	}
}
