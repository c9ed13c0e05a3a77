/*
 * Stores and reads daily quest rows through the shared database from AppLib. insert writes every
 * field of a DailyQuest as a new row, with completed saved as 1 or 0, and loadAllToday reads back
 * only rows whose date equals the millisecond value of Helper.getTodayDateWithoutTime(). A quest
 * is therefore found as today's only if it was inserted with that same value as its date. Neither
 * method sets or returns the row id.
 */
package com.zalladex.grammarlib.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.lib.Helper;
import com.zalladex.grammarlib.model.DailyQuest;

import java.util.ArrayList;
import java.util.List;

/**
 * The daily quest rows in the table daily_quest, one per recommended test of a day.
 */
public class DailyQuestDAO {
    /**
     * The id column is filled by SQLite and is not mapped to DailyQuest. DatabaseHelper runs this
     * statement when it first creates the database.
     */
    public static final String CREATE_TABLE = "CREATE TABLE daily_quest ("
            + "id INTEGER PRIMARY KEY AUTOINCREMENT, date INTEGER, code TEXT, reason INTEGER, "
            + "category_id INTEGER, category_id_type INTEGER, completed INTEGER, completed_at INTEGER, "
            + "test_id INTEGER)";

    /** Today's rows in the order they were written; empty when there are none. */
    public List<DailyQuest> loadAllToday() {
        List<DailyQuest> list = new ArrayList<>();
        // The match is exact equality with the stored value, so a date that is not this same
        // midnight value is never found.
        String today = String.valueOf(Helper.getTodayDateWithoutTime().getTime());
        try (Cursor c = AppLib.getDBInstance().getReadableDatabase().query("daily_quest", null,
                "date = ?", new String[] {today}, null, null, "id")) {
            while (c.moveToNext()) {
                DailyQuest q = new DailyQuest();
                q.setDate(c.getLong(c.getColumnIndexOrThrow("date")));
                q.setCode(c.getString(c.getColumnIndexOrThrow("code")));
                q.setReason(c.getInt(c.getColumnIndexOrThrow("reason")));
                q.setCategoryId(c.getInt(c.getColumnIndexOrThrow("category_id")));
                q.setCategoryIdType(c.getInt(c.getColumnIndexOrThrow("category_id_type")));
                // insert only writes 1 or 0 here, and any other stored value reads as false.
                q.setCompleted(c.getInt(c.getColumnIndexOrThrow("completed")) == 1);
                q.setCompletedAt(c.getLong(c.getColumnIndexOrThrow("completed_at")));
                q.setTestId(c.getInt(c.getColumnIndexOrThrow("test_id")));
                list.add(q);
            }
        }
        return list;
    }

    /**
     * The id that SQLite assigns is not read back, so q keeps the id it had before the call.
     */
    public void insert(DailyQuest q) {
        ContentValues v = new ContentValues();
        v.put("date", q.getDate());
        v.put("code", q.getCode());
        v.put("reason", q.getReason());
        v.put("category_id", q.getCategoryId());
        v.put("category_id_type", q.getCategoryIdType());
        v.put("completed", q.isCompleted() ? 1 : 0);
        v.put("completed_at", q.getCompletedAt());
        v.put("test_id", q.getTestId());
        AppLib.getDBInstance().getWritableDatabase().insert("daily_quest", null, v);
    }
}
