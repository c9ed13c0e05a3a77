/*
 * Keeps the streak's state as a single row whose id is always 1. load maps that row to a
 * StreakData, with a null status read as INACTIVE, and insertOrUpdate writes every field back with
 * CONFLICT_REPLACE, which creates the row or replaces it whole. optIn reads the row, sets the
 * opt-in time and time zone, and writes it back. optIn and insertOrUpdate are synchronized on the
 * DAO instance, so they exclude each other only for callers that share one instance; load takes no
 * lock.
 */
package com.zalladex.grammarlib.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.config.enums.EnumStreakStatus;
import com.zalladex.grammarlib.model.StreakData;

/**
 * The streak's single row (id 1) in the table streak.
 */
public class StreakDAO {
    /**
     * status holds the enum constant's name as text. id has no AUTOINCREMENT because the code only
     * ever writes id 1.
     */
    public static final String CREATE_TABLE = "CREATE TABLE streak ("
            + "id INTEGER PRIMARY KEY, status TEXT, timezone_name TEXT, "
            + "date_opted_in_utc INTEGER, date_started_utc INTEGER, last_test_utc INTEGER, "
            + "last_evaluation_utc INTEGER, last_freeze_grant_utc INTEGER, recovery_expires_at_utc INTEGER, "
            + "last_known_server_time_utc INTEGER, last_known_device_time_utc INTEGER, last_known_monotonic_ms INTEGER, "
            + "current_streak_days INTEGER, best_days_number INTEGER, last7_days_bits INTEGER, badges_bits INTEGER, "
            + "uncovered_bits INTEGER, freeze_count_available INTEGER, freeze_target_day INTEGER, "
            + "total_points INTEGER, best_total_points INTEGER)";

    /**
     * Kept as a String for the query's selection argument; insertOrUpdate parses it to an int for
     * the id column.
     */
    private static final String ROW_ID = "1";

    /** The stored row, or null when there is none. */
    public StreakData load() {
        SQLiteDatabase db = AppLib.getDBInstance().getReadableDatabase();
        try (Cursor c = db.query("streak", null, "id = ?", new String[] {ROW_ID}, null, null, null)) {
            // There is no row until optIn or insertOrUpdate has written one.
            if (!c.moveToFirst()) return null;
            StreakData d = new StreakData();
            String status = c.getString(c.getColumnIndexOrThrow("status"));
            // valueOf throws IllegalArgumentException for text that is not a constant name;
            // insertOrUpdate always stores name(), so rows written by it read back.
            d.setStatus(status == null ? EnumStreakStatus.INACTIVE : EnumStreakStatus.valueOf(status));
            d.setTimezoneName(c.getString(c.getColumnIndexOrThrow("timezone_name")));
            d.setDateOptedInUtc(c.getLong(c.getColumnIndexOrThrow("date_opted_in_utc")));
            d.setDateStartedUtc(c.getLong(c.getColumnIndexOrThrow("date_started_utc")));
            d.setLastTestUtc(c.getLong(c.getColumnIndexOrThrow("last_test_utc")));
            d.setLastEvaluationUtc(c.getLong(c.getColumnIndexOrThrow("last_evaluation_utc")));
            d.setLastFreezeGrantUtc(c.getLong(c.getColumnIndexOrThrow("last_freeze_grant_utc")));
            d.setRecoveryExpiresAtUtc(c.getLong(c.getColumnIndexOrThrow("recovery_expires_at_utc")));
            d.setLastKnownServerTimeUtc(c.getLong(c.getColumnIndexOrThrow("last_known_server_time_utc")));
            d.setLastKnownDeviceTimeUtc(c.getLong(c.getColumnIndexOrThrow("last_known_device_time_utc")));
            d.setLastKnownMonotonicMs(c.getLong(c.getColumnIndexOrThrow("last_known_monotonic_ms")));
            d.setCurrentStreakDays(c.getInt(c.getColumnIndexOrThrow("current_streak_days")));
            d.setBestDaysNumber(c.getInt(c.getColumnIndexOrThrow("best_days_number")));
            // The bit fields are stored and read as plain ints, with no interpretation of their
            // bits here.
            d.setLast7DaysBits(c.getInt(c.getColumnIndexOrThrow("last7_days_bits")));
            d.setBadgesBits(c.getInt(c.getColumnIndexOrThrow("badges_bits")));
            d.setUncoveredBits(c.getInt(c.getColumnIndexOrThrow("uncovered_bits")));
            d.setFreezeCountAvailable(c.getInt(c.getColumnIndexOrThrow("freeze_count_available")));
            d.setFreezeTargetDay(c.getInt(c.getColumnIndexOrThrow("freeze_target_day")));
            d.setTotalPoints(c.getInt(c.getColumnIndexOrThrow("total_points")));
            d.setBestTotalPoints(c.getInt(c.getColumnIndexOrThrow("best_total_points")));
            return d;
        }
    }

    /** Marks the streak as opted in now, in the given time zone; creates the row if there is none. */
    public synchronized void optIn(String timezoneId) {
        // Read, change and write happen under one lock, so two optIn calls on the same instance
        // cannot both read the old row. insertOrUpdate takes the same lock again, which Java
        // allows.
        StreakData d = load();
        if (d == null) {
            d = new StreakData();
            // A new row starts INACTIVE, and every other field holds whatever a fresh StreakData
            // holds.
            d.setStatus(EnumStreakStatus.INACTIVE);
        }
        // The opt-in time is the device clock in milliseconds. The status is left as it was.
        d.setDateOptedInUtc(System.currentTimeMillis());
        d.setTimezoneName(timezoneId);
        insertOrUpdate(d);
    }

    public synchronized void insertOrUpdate(StreakData d) {
        ContentValues v = new ContentValues();
        // The fixed id makes every write conflict with, and so replace, the one existing row.
        v.put("id", Integer.valueOf(ROW_ID));
        // A null status is saved as INACTIVE, the same default that load applies to a missing
        // status.
        v.put("status", (d.getStatus() == null ? EnumStreakStatus.INACTIVE : d.getStatus()).name());
        v.put("timezone_name", d.getTimezoneName());
        v.put("date_opted_in_utc", d.getDateOptedInUtc());
        v.put("date_started_utc", d.getDateStartedUtc());
        v.put("last_test_utc", d.getLastTestUtc());
        v.put("last_evaluation_utc", d.getLastEvaluationUtc());
        v.put("last_freeze_grant_utc", d.getLastFreezeGrantUtc());
        v.put("recovery_expires_at_utc", d.getRecoveryExpiresAtUtc());
        v.put("last_known_server_time_utc", d.getLastKnownServerTimeUtc());
        v.put("last_known_device_time_utc", d.getLastKnownDeviceTimeUtc());
        v.put("last_known_monotonic_ms", d.getLastKnownMonotonicMs());
        v.put("current_streak_days", d.getCurrentStreakDays());
        v.put("best_days_number", d.getBestDaysNumber());
        v.put("last7_days_bits", d.getLast7DaysBits());
        v.put("badges_bits", d.getBadgesBits());
        v.put("uncovered_bits", d.getUncoveredBits());
        v.put("freeze_count_available", d.getFreezeCountAvailable());
        v.put("freeze_target_day", d.getFreezeTargetDay());
        v.put("total_points", d.getTotalPoints());
        v.put("best_total_points", d.getBestTotalPoints());
        // CONFLICT_REPLACE deletes the old row and inserts this one. Because every column is taken
        // from d, a field that d left unset overwrites the stored value instead of keeping it.
        AppLib.getDBInstance().getWritableDatabase()
                .insertWithOnConflict("streak", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
