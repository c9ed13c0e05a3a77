package com.zalladex.grammarlib.model;

import android.os.SystemClock;

import java.io.Serializable;

/**
 * The user's result of one test: correct answers, errors and the time taken.
 */
public class UserTest implements Serializable {

	private int questionCount;
	private int correctCount;
	private int errorCount;
	private long duration;
	private long startedAt;
	private boolean running;

	UserTest(int questionCount) {
		this.questionCount = questionCount;
	}

	/**
	 * A stored result.
	 */
	public UserTest(int questionCount, int correctCount, int errorCount, long duration) {
		this.questionCount = questionCount;
		this.correctCount = correctCount;
		this.errorCount = errorCount;
		this.duration = duration;
	}

	public int getQuestionCount() {
		return questionCount;
	}

	public int getCorrectCount() {
		return correctCount;
	}

	public int getErrorCount() {
		return errorCount;
	}

	/**
	 * The time the finished test took, in milliseconds.
	 */
	public long getDuration() {
		return duration;
	}

	/**
	 * The time taken so far while the test runs, else the time it took.
	 */
	public long getCurrentDurationMS() {
		return running ? SystemClock.elapsedRealtime() - startedAt : duration;
	}

	void start() {
		startedAt = SystemClock.elapsedRealtime();
		running = true;
	}

	void stop() {
		if (running) {
			duration = SystemClock.elapsedRealtime() - startedAt;
			running = false;
		}
	}

	void addAnswer(boolean correct) {
		if (correct) {
			correctCount++;
		} else {
			errorCount++;
		}
	}
}
