/*
 * Remembers search keywords in the local SQLite table "record", each with an id and a type, and
 * lists them back as string maps. insert skips a keyword whose name is already stored. Both insert
 * and queryAll close their cursor in finally and only print any exception.
 */
package com.ixtalix.wjhealthy.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ixtalix.wjhealthy.commontools.BaseDBHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecordSearchKeywordHelper
{
	private BaseDBHelper helper;
	private String create_sql = "create table if not exists record("
			+ "_id integer primary key autoincrement, "
			+ "id text, name text, type text)";
	private String TABEL = "record";

	public RecordSearchKeywordHelper(Context context)
	{
		helper = BaseDBHelper.getInstance(context);
		helper.open(create_sql);
	}

	public void insert(String id, String name, String type)
	{
		Cursor c = null;
		try
		{
			// The whole table is read to look for a duplicate, so each insert costs a full scan.
			c = helper.query(TABEL);
			boolean isRepeat = false;
			while (c.moveToNext())
			{
				String nameStr = c.getString(c.getColumnIndex("name"));
				// Duplicates are judged by exact, case-sensitive name only; the same name with a
				// different id or type is not added.
				if (nameStr.equals(name))
				{
					isRepeat = true;
				}
			}
			if (!isRepeat)
			{
				ContentValues values = new ContentValues();
				values.put("id", id);
				values.put("name", name);
				values.put("type", type);
				helper.insert(values, TABEL);
			}
		} catch (Exception e)
		{
			// The error is printed and swallowed, so the caller cannot tell that the insert
			// failed.
			e.printStackTrace();
		} finally
		{
			if (c != null)
			{
				c.close();
			}
		}
	}

	public List<Map<String, String>> queryAll()
	{
		Cursor c = null;
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		try
		{
			c = helper.query(TABEL);
			// Each map has the keys "id", "name" and "type" in cursor order; on an exception the
			// rows gathered so far are still returned.
			while (c.moveToNext())
			{
				Map<String, String> map = new HashMap<String, String>();
				map.put("id", c.getString(c.getColumnIndex("id")));
				map.put("name", c.getString(c.getColumnIndex("name")));
				map.put("type", c.getString(c.getColumnIndex("type")));
				list.add(map);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			if (c != null)
			{
				c.close();
			}
		}
		return list;
	}
	
	public void clear()
	{
		helper.clear(TABEL);
	}
}
