/*
 * Keeps daily step totals in the local SQLite table "step" and reads them back as MStep objects.
 * insert acts as an upsert keyed on the date text. queryToday reads one date, queryAll reads every
 * other date, and delete keeps only the given date. The cursor-reading methods close their cursor
 * in finally and drop exceptions silently.
 */
package com.ixtalix.wjhealthy.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ixtalix.wjhealthy.commontools.BaseDBHelper;
import com.ixtalix.wjhealthy.model.MStep;

import java.util.ArrayList;
import java.util.List;

public class StepCountHelper {
    private BaseDBHelper helper;
    private String create_sql = "create table if not exists step(" +
            "_id integer primary key autoincrement, " +
            "date text, steps integer, distance double, calorie double, userid text, is_read integer)";
    private String TABEL = "step";

    public StepCountHelper(Context context) {
        helper = BaseDBHelper.getInstance(context);
        helper.open(create_sql);
    }

    public void insert(MStep step) {
        ContentValues values = new ContentValues();
        values.put("date", step.date);
        values.put("steps", step.steps);
        values.put("distance", step.distance);
        values.put("calorie", step.calorie);
        values.put("userid", step.userid);
        Cursor c = null;
        try {
            // Existing rows for this date are counted first. With none, a row is inserted;
            // otherwise every row with that date is overwritten. Saving 1200 and then 1500 steps
            // for one day leaves a single row holding 1500. Neither branch sets is_read.
            String sql = "select * from " + TABEL + " where date=?";
            c = helper.excuteSql(sql, new String[]{step.date});
            if (c.getCount() == 0) {
                helper.insert(values, TABEL);
            } else {
                helper.update(TABEL, values, "date=?", new String[]{step.date});
            }
        } catch (Exception e) {
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    public MStep queryToday(String date) {
        MStep model = null;
        String sql = "select * from " + TABEL + " where date=?";
        Cursor c = null;
        try {
            c = helper.excuteSql(sql, new String[]{date});
            // The last matching row wins; null when no row has that date or the read fails.
            while (c.moveToNext()) {
                model = new MStep();
                model.id = c.getInt(c.getColumnIndex("_id"));
                model.date = c.getString(c.getColumnIndex("date"));
                model.steps = c.getInt(c.getColumnIndex("steps"));
                model.calorie = c.getDouble(c.getColumnIndex("calorie"));
                model.distance = c.getDouble(c.getColumnIndex("distance"));
                model.userid = c.getString(c.getColumnIndex("userid"));
            }
        } catch (Exception e) {
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return model;
    }

    public List<MStep> queryAll(String today) {
        List<MStep> list = new ArrayList<MStep>();
        MStep model = null;
        // Every date except the given one, in cursor order; that day's row is read separately
        // through queryToday.
        String sql = "select * from " + TABEL + " where date<>?";
        Cursor c = null;
        try {
            c = helper.excuteSql(sql, new String[]{today});
            while (c.moveToNext()) {
                model = new MStep();
                model.id = c.getInt(c.getColumnIndex("_id"));
                model.date = c.getString(c.getColumnIndex("date"));
                model.steps = c.getInt(c.getColumnIndex("steps"));
                model.calorie = c.getDouble(c.getColumnIndex("calorie"));
                model.distance = c.getDouble(c.getColumnIndex("distance"));
                model.userid = c.getString(c.getColumnIndex("userid"));
                list.add(model);
            }
        } catch (Exception e) {
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list;
    }

    public void delete(String today) {
        // Removes every row not dated with the given day, leaving only that day's totals.
        helper.deleteByKey("date<>?", today, TABEL);
    }

    /**
     * 修改是否已经阅读
     *
     * @param _id
     */
    public void updateRead(String _id) {
        String sql = "update " + TABEL + " set is_read=? where _id=?";
        // Sets is_read to 1 for the row with this _id; an unknown _id changes nothing.
        helper.update(sql, new String[]{"1", _id});
    }

    public void clear() {
        helper.clear(TABEL);
    }
}
