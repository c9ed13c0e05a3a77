package com.zalladex.grammarlib.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.config.ContentLoader;
import com.zalladex.grammarlib.model.QuestionSet;
import com.zalladex.grammarlib.model.QuestionSetCategory;

/**
 * The search table: the question sets of the content, with their names in the app's language.
 */
public class SearchDAO {
	static final String TABLE = "search";
	static final String CREATE_TABLE = "CREATE TABLE " + TABLE
			+ " (code TEXT PRIMARY KEY, name TEXT, description TEXT, category TEXT)";

	/**
	 * Builds the table again from the content in the app's current language.
	 */
	public void recreateTable(Context context) {
		SQLiteDatabase db = AppLib.getDBInstance().getWritableDatabase();
		db.beginTransaction();
		try {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE);
			db.execSQL(CREATE_TABLE);
			for (QuestionSetCategory category : ContentLoader.getQuestionCategoryDescriptor()) {
				for (QuestionSet set : category.getItems()) {
					ContentValues values = new ContentValues();
					values.put("code", set.getCode());
					values.put("name", set.getName());
					values.put("description", set.getDescription());
					values.put("category", category.getName());
					db.insert(TABLE, null, values);
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}
