/*
 * Opens the SQLite file grammarlib.db at version 1 and, when the file is first created, runs each
 * CREATE statement of CREATE_TABLES in order. onUpgrade has an empty body.
 */
package com.zalladex.grammarlib.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database: the tables that the DAOs read and write.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "grammarlib.db";
	private static final int DATABASE_VERSION = 1;

	/**
	 * SQLiteOpenHelper runs onCreate only for a new database, so an existing database keeps the
	 * tables it was first made with, whatever is later added to this list.
	 */
	private static final String[] CREATE_TABLES = {
		SearchDAO.CREATE_TABLE,
		UserTestDAO.CREATE_TABLE_USER_TEST,
		UserTestDAO.CREATE_TABLE_USER_TEST_ANSWER,
		"CREATE TABLE test_plan (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, status INTEGER, strategy INTEGER,"
				+ " learning_days_count INTEGER, week_days INTEGER, user_id INTEGER, date_start INTEGER, date_completed INTEGER)",
		"CREATE TABLE test_plan_test (id INTEGER PRIMARY KEY AUTOINCREMENT, plan_id INTEGER, code TEXT, test_name TEXT,"
				+ " date_start INTEGER, test_id INTEGER)",
		StreakDAO.CREATE_TABLE,
		DailyQuestDAO.CREATE_TABLE,
	};

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String sql : CREATE_TABLES) {
			db.execSQL(sql);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
