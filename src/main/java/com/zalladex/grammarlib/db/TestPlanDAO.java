package com.zalladex.grammarlib.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.config.enums.EnumStudyStrategy;
import com.zalladex.grammarlib.config.enums.EnumTestPlanStatus;
import com.zalladex.grammarlib.model.TestPlan;

import java.util.ArrayList;
import java.util.List;

/**
 * The test_plan table: one row per plan. Its scheduled tests are in test_plan_test
 * (TestPlanTestDAO). Dates are stored in seconds, as TestPlan holds them.
 */
public class TestPlanDAO {

	private static final String COLUMNS = "id, name, status, strategy, learning_days_count, week_days, user_id, date_start, date_completed";

	private int lastPlanId;

	public void insert(TestPlan plan) {
		SQLiteDatabase db = AppLib.getDBInstance().getWritableDatabase();
		lastPlanId = (int) db.insert("test_plan", null, toValues(plan));
	}

	/**
	 * Id of the row that this DAO's last insert wrote.
	 */
	public int getLastPlanId() {
		return lastPlanId;
	}

	public void update(TestPlan plan) {
		SQLiteDatabase db = AppLib.getDBInstance().getWritableDatabase();
		db.update("test_plan", toValues(plan), "id = ?", new String[]{String.valueOf(plan.getPlanId())});
	}

	public void delete(int planId) {
		SQLiteDatabase db = AppLib.getDBInstance().getWritableDatabase();
		db.delete("test_plan", "id = ?", new String[]{String.valueOf(planId)});
	}

	/**
	 * All plans with the given status, or all plans when status is null, oldest first.
	 */
	public List<TestPlan> loadAll(EnumTestPlanStatus status) {
		SQLiteDatabase db = AppLib.getDBInstance().getReadableDatabase();
		String sql = "SELECT " + COLUMNS + " FROM test_plan";
		String[] args = null;
		if (status != null) {
			sql += " WHERE status = ?";
			args = new String[]{String.valueOf(status.value())};
		}
		List<TestPlan> plans = new ArrayList<TestPlan>();
		Cursor c = db.rawQuery(sql + " ORDER BY id", args);
		try {
			while (c.moveToNext()) {
				TestPlan plan = new TestPlan();
				fill(c, plan);
				plans.add(plan);
			}
		} finally {
			c.close();
		}
		return plans;
	}

	/**
	 * Fills target from the plan's row; target's plan id stays 0 when there is no such row.
	 */
	public void load(int planId, TestPlan target) {
		SQLiteDatabase db = AppLib.getDBInstance().getReadableDatabase();
		Cursor c = db.rawQuery("SELECT " + COLUMNS + " FROM test_plan WHERE id = ?", new String[]{String.valueOf(planId)});
		try {
			if (c.moveToFirst()) fill(c, target);
		} finally {
			c.close();
		}
	}

	/**
	 * Distinct question-set codes of the tests of active plans.
	 */
	public List<String> getAllQSInActivePlans() {
		SQLiteDatabase db = AppLib.getDBInstance().getReadableDatabase();
		List<String> codes = new ArrayList<String>();
		Cursor c = db.rawQuery("SELECT DISTINCT t.code FROM test_plan_test t JOIN test_plan p ON p.id = t.plan_id WHERE p.status = ?",
				new String[]{String.valueOf(EnumTestPlanStatus.ACTIVE.value())});
		try {
			while (c.moveToNext()) codes.add(c.getString(0));
		} finally {
			c.close();
		}
		return codes;
	}

	private static ContentValues toValues(TestPlan plan) {
		ContentValues v = new ContentValues();
		v.put("name", plan.getName());
		v.put("status", plan.getStatus().value());
		v.put("strategy", plan.getStrategy().value());
		v.put("learning_days_count", plan.getLearningDaysCount());
		v.put("week_days", plan.getDaysBin());
		v.put("user_id", plan.getUserId());
		v.put("date_start", plan.getDateStart());
		v.put("date_completed", plan.getDateCompleted());
		return v;
	}

	private static void fill(Cursor c, TestPlan plan) {
		plan.setPlanId(c.getInt(0));
		plan.setName(c.getString(1));
		plan.setStatus(EnumTestPlanStatus.values()[c.getInt(2)]);
		plan.setStrategy(EnumStudyStrategy.values()[c.getInt(3)]);
		plan.setLearningDaysCount(c.getInt(4));
		plan.setDaysFromBin(c.getInt(5));
		plan.setUserId(c.getInt(6));
		plan.setDateStart(c.getLong(7));
		plan.setDateCompleted(c.getLong(8));
	}
}
