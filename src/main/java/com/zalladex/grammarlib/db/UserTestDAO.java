/*
 * Saves a finished Test as one user_test row plus one user_test_answer row for each question that
 * has an answer, and reads per-question-set totals back from those answers. insert runs in one
 * transaction that also links the scheduled plan test through TestPlanTestDAO, and it commits only
 * if every insert got through. loadQuestionSetStats groups the answers by question_set_code and
 * turns each code into its descriptor through ContentLoader.
 */
package com.zalladex.grammarlib.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.config.ContentLoader;
import com.zalladex.grammarlib.model.Question;
import com.zalladex.grammarlib.model.StatTest;
import com.zalladex.grammarlib.model.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * Finished tests (table user_test) and their answers, one row per answered question (table
 * user_test_answer).
 */
public class UserTestDAO {

    /**
     * date_completed is in milliseconds from System.currentTimeMillis(), and question_set_codes is
     * the test's codes joined by single spaces.
     */
    static final String CREATE_TABLE_USER_TEST = "CREATE TABLE user_test ("
            + "id INTEGER PRIMARY KEY AUTOINCREMENT, date_completed INTEGER, "
            + "question_set_codes TEXT, question_count INTEGER, correct_count INTEGER, "
            + "error_count INTEGER, duration INTEGER)";
    static final String CREATE_TABLE_USER_TEST_ANSWER = "CREATE TABLE user_test_answer ("
            + "id INTEGER PRIMARY KEY AUTOINCREMENT, user_test_id INTEGER, question_set_code TEXT, "
            + "question_id INTEGER, correct INTEGER)";

    /**
     * Saves the test's result and its answered questions; returns the new user_test id.
     */
    public long insert(Test test) {
        SQLiteDatabase db = AppLib.getDBInstance().getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("date_completed", System.currentTimeMillis());
            // For example, the codes ["a", "b"] are saved as "a b".
            values.put("question_set_codes", TextUtils.join(" ", test.getQuestionSetCodes()));
            values.put("question_count", test.getUserTest().getQuestionCount());
            values.put("correct_count", test.getUserTest().getCorrectCount());
            values.put("error_count", test.getUserTest().getErrorCount());
            values.put("duration", test.getUserTest().getDuration());
            // insertOrThrow throws on failure, which skips setTransactionSuccessful so that
            // endTransaction rolls back.
            long id = db.insertOrThrow("user_test", null, values);
            // The plan test is linked only when the test came from a plan (id > 0). It writes
            // through the same AppLib database on this thread, so a failed answer insert
            // afterwards rolls it back too. The row id is narrowed to int.
            if (test.getTestPlanTestId() > 0) new TestPlanTestDAO().setTestId(test.getTestPlanTestId(), (int) id);

            for (int i = 0; i < test.getQuestionCount(); i++) {
                Boolean correct = test.getAnswer(i);
                // A null answer means the question was not answered, so it gets no row. An answer
                // count per test can therefore be lower than its question count.
                if (correct == null) continue;
                Question question = test.getQuestion(i);
                ContentValues answer = new ContentValues();
                answer.put("user_test_id", id);
                answer.put("question_set_code", question.getQuestionSetCode());
                answer.put("question_id", question.getId());
                answer.put("correct", correct ? 1 : 0);
                db.insertOrThrow("user_test_answer", null, answer);
            }
            db.setTransactionSuccessful();
            // Returning from inside the try still runs the finally block, which commits because
            // the transaction was marked successful.
            return id;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * One summary per question set code that has saved answers: answers, wrong answers and
     * distinct questions answered.
     */
    public List<StatTest> loadQuestionSetStats() {
        List<StatTest> stats = new ArrayList<>();
        SQLiteDatabase db = AppLib.getDBInstance().getReadableDatabase();
        // Each group yields the code, all answers, the wrong ones (correct = 0) and the distinct
        // question ids. For example, answers q1 right, q1 wrong and q2 wrong under one code give
        // 3, 2 and 2.
        Cursor c = db.rawQuery("SELECT question_set_code, COUNT(*), SUM(CASE WHEN correct = 0 THEN 1 ELSE 0 END), "
                + "COUNT(DISTINCT question_id) FROM user_test_answer GROUP BY question_set_code", null);
        try {
            while (c.moveToNext()) {
                String code = c.getString(0);
                // Answers saved without a code form their own group, which gets a null descriptor
                // instead of a lookup.
                stats.add(new StatTest(code == null ? null : ContentLoader.getQuestionSetDescriptorFromCode(code),
                        c.getInt(1), c.getInt(2), c.getInt(3)));
            }
        } finally {
            c.close();
        }
        return stats;
    }
}
