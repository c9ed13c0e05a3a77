package com.zalladex.grammarlib.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.config.enums.EnumTestPlanStatus;
import com.zalladex.grammarlib.lib.Helper;
import com.zalladex.grammarlib.model.TestPlanTest;
import com.zalladex.grammarlib.model.UserTest;

import java.util.ArrayList;
import java.util.List;

/**
 * The test_plan_test table: the scheduled tests of the plans. date_start is in seconds at local
 * midnight; test_id is the id of the stored test once the scheduled test is taken, 0 before.
 */
public class TestPlanTestDAO {

	public void insert(TestPlanTest test) {
		SQLiteDatabase db = AppLib.getDBInstance().getWritableDatabase();
		ContentValues v = new ContentValues();
		v.put("plan_id", test.getPlanId());
		v.put("code", test.getCode());
		v.put("test_name", test.getTestName());
		v.put("date_start", test.getDateStart());
		v.put("test_id", test.getTestId());
		test.setId((int) db.insert("test_plan_test", null, v));
	}

	/**
	 * Scheduled tests ordered by day: of one plan (planId > 0) or of all plans (0); only today's
	 * when onlyToday; only those of active plans when onlyActivePlans. Taken ones are included,
	 * with their stored results.
	 */
	public List<TestPlanTest> loadAll(int planId, boolean onlyToday, boolean onlyActivePlans) {
		List<String> args = new ArrayList<String>();
		String sql = "SELECT t.id, t.plan_id, t.code, t.test_name, t.date_start, t.test_id,"
				+ " u.question_count, u.correct_count, u.error_count, u.duration FROM test_plan_test t"
				+ " JOIN test_plan p ON p.id = t.plan_id LEFT JOIN user_test u ON u.id = t.test_id WHERE 1 = 1";
		if (planId > 0) {
			sql += " AND t.plan_id = ?";
			args.add(String.valueOf(planId));
		}
		if (onlyToday) {
			sql += " AND t.date_start >= ? AND t.date_start < ?";
			args.add(String.valueOf(todayStartSec()));
			args.add(String.valueOf(todayStartSec() + 86400));
		}
		if (onlyActivePlans) {
			sql += " AND p.status = ?";
			args.add(String.valueOf(EnumTestPlanStatus.ACTIVE.value()));
		}
		sql += " ORDER BY t.date_start, t.id";

		List<TestPlanTest> tests = new ArrayList<TestPlanTest>();
		SQLiteDatabase db = AppLib.getDBInstance().getReadableDatabase();
		Cursor c = db.rawQuery(sql, args.toArray(new String[0]));
		try {
			while (c.moveToNext()) {
				TestPlanTest t = new TestPlanTest();
				t.setId(c.getInt(0));
				t.setPlanId(c.getInt(1));
				t.setCode(c.getString(2));
				t.setTestName(c.getString(3));
				t.setDateStart(c.getLong(4));
				t.setTestId(c.getInt(5));
				if (!c.isNull(6)) t.setUserTest(new UserTest(c.getInt(6), c.getInt(7), c.getInt(8), c.getLong(9)));
				tests.add(t);
			}
		} finally {
			c.close();
		}
		return tests;
	}

	/**
	 * Today's tests of active plans that are not taken yet.
	 */
	public int getTests4TodayCount() {
		SQLiteDatabase db = AppLib.getDBInstance().getReadableDatabase();
		Cursor c = db.rawQuery("SELECT COUNT(*) FROM test_plan_test t JOIN test_plan p ON p.id = t.plan_id"
						+ " WHERE p.status = ? AND t.test_id <= 0 AND t.date_start >= ? AND t.date_start < ?",
				new String[]{String.valueOf(EnumTestPlanStatus.ACTIVE.value()),
						String.valueOf(todayStartSec()), String.valueOf(todayStartSec() + 86400)});
		try {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	/**
	 * Deletes the plan's tests whose ids are not in keepIds.
	 */
	public void deleteUnfinished(int planId, List<Integer> keepIds) {
		List<String> args = new ArrayList<String>();
		args.add(String.valueOf(planId));
		StringBuilder sql = new StringBuilder("plan_id = ?");
		if (!keepIds.isEmpty()) {
			sql.append(" AND id NOT IN (");
			for (int i = 0; i < keepIds.size(); i++) {
				sql.append(i == 0 ? "?" : ", ?");
				args.add(String.valueOf(keepIds.get(i)));
			}
			sql.append(")");
		}
		SQLiteDatabase db = AppLib.getDBInstance().getWritableDatabase();
		db.delete("test_plan_test", sql.toString(), args.toArray(new String[0]));
	}

	public void delete(int planId) {
		SQLiteDatabase db = AppLib.getDBInstance().getWritableDatabase();
		db.delete("test_plan_test", "plan_id = ?", new String[]{String.valueOf(planId)});
	}

	/**
	 * Records that the scheduled test with this id was taken as the stored test testId.
	 */
	public void setTestId(int id, int testId) {
		ContentValues v = new ContentValues();
		v.put("test_id", testId);
		SQLiteDatabase db = AppLib.getDBInstance().getWritableDatabase();
		db.update("test_plan_test", v, "id = ?", new String[]{String.valueOf(id)});
	}

	private static long todayStartSec() {
		return Helper.getTodayDateWithoutTime().getTime() / 1000;
	}
}
