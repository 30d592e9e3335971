/*
 * Stores body measurements in the local SQLite table "body" and reads them back as MBody objects.
 * The constructor takes the shared BaseDBHelper and makes sure the table exists, so the other
 * methods can rely on it. Readings can be added, looked up by date or by measurement type, trimmed
 * down to a single day, or cleared.
 */
package com.ixtalix.wjhealthy.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ixtalix.wjhealthy.commontools.BaseDBHelper;
import com.ixtalix.wjhealthy.model.MBody;

public class BodyMeasureHelper {
    private BaseDBHelper helper;
    /**
     * Each row holds one reading: two numeric values, the measurement and equipment type codes,
     * the date text and the user id; "if not exists" lets this run on every construction without
     * failing once the table is there.
     */
    private String create_sql = "create table if not exists body(" +
            "_id integer primary key autoincrement, " +
            "date text, " +
            "typeMeasure integer, " +
            "typeEquipment integer, " +
            "value double, value1 double, userid text)";
    private String TABEL = "body";

    public BodyMeasureHelper(Context context) {
        helper = BaseDBHelper.getInstance(context);
        helper.open(create_sql);
    }

    /**
     * _id is left out so SQLite assigns the next autoincrement key; there is no duplicate check,
     * so inserting twice for one date adds two rows.
     */
    public void insert(MBody model) {
        ContentValues values = new ContentValues();
        values.put("date", model.date);
        values.put("typeMeasure", model.typeMeasure);
        values.put("typeEquipment", model.typeEquipment);
        values.put("value", model.value);
        values.put("value1", model.value1);
        values.put("userid", model.userid);
        helper.insert(values, TABEL);
    }

    /**
     * Every matching row overwrites model, so the result is the last row the cursor returns for
     * that exact date text, or null when none matches; the date must be formatted as insert stored
     * it.
     */
    public MBody queryToday(String date) {
        MBody model = null;
        String sql = "select * from " + TABEL + " where date=?";
        Cursor c = helper.excuteSql(sql, new String[]{date});
        while (c.moveToNext()) {
            model = new MBody();
            model.id = c.getInt(c.getColumnIndex("_id"));
            model.date = c.getString(c.getColumnIndex("date"));
            model.typeMeasure = c.getInt(c.getColumnIndex("typeMeasure"));
            model.typeEquipment = c.getInt(c.getColumnIndex("typeEquipment"));
            model.value = c.getDouble(c.getColumnIndex("value"));
            model.value1 = c.getDouble(c.getColumnIndex("value1"));
            model.userid = c.getString(c.getColumnIndex("userid"));
        }
        c.close();
        return model;
    }

    /**
     * The type is bound as a string, and moveToLast picks the final row of this unordered result;
     * null when no row has that type.
     */
    public MBody queryLatest(int typeMeasure) {
        MBody model = null;
        String sql = "select * from " + TABEL + " where typeMeasure=?";
        Cursor c = helper.excuteSql(sql, new String[]{typeMeasure + ""});
        if (c.moveToLast()) {
            model = new MBody();
            model.id = c.getInt(c.getColumnIndex("_id"));
            model.date = c.getString(c.getColumnIndex("date"));
            model.typeMeasure = c.getInt(c.getColumnIndex("typeMeasure"));
            model.typeEquipment = c.getInt(c.getColumnIndex("typeEquipment"));
            model.value = c.getDouble(c.getColumnIndex("value"));
            model.value1 = c.getDouble(c.getColumnIndex("value1"));
            model.userid = c.getString(c.getColumnIndex("userid"));
        }
        c.close();
        return model;
    }

    /**
     * Deletes every row whose date differs from the given one; with rows dated A, B and today,
     * only today's remain.
     */
    public void delete(String today) {
        helper.deleteByKey("date<>?", today, TABEL);
    }

    public void clear() {
        helper.clear(TABEL);
    }
}
