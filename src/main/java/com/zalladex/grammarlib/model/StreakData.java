/*
 * Plain mutable holder for the streak's stored state. Each field has a getter and a setter that
 * read or write it as is, with no checks, conversions or derived values. A new instance starts
 * with status and timezone name null and every number 0, so code that reads it before filling it
 * sees those defaults. Any range a field keeps, and any link between fields such as a best value
 * and its current one, is kept by the callers that set them, not here.
 */
package com.zalladex.grammarlib.model;

import com.zalladex.grammarlib.config.enums.EnumStreakStatus;

/**
 * The streak's single stored row: its status, the days and dates of the streak, freezes, points,
 * badges and the clock anchors that the time checks compare against.
 */
public class StreakData {
    /**
     * Null until a status is set; a freshly built instance has none.
     */
    private EnumStreakStatus status;
    /**
     * Kept as a plain string rather than a zone object, and nothing here checks that it names a
     * real zone.
     */
    private String timezoneName;
    /**
     * The Utc-named longs hold whatever time unit their callers write; this class neither converts
     * nor compares them.
     */
    private long dateOptedInUtc;
    private long dateStartedUtc;
    private long lastTestUtc;
    private long lastEvaluationUtc;
    private long lastFreezeGrantUtc;
    private long recoveryExpiresAtUtc;
    /**
     * The server, device and monotonic anchors are set one by one with no link between them here,
     * so a caller that relies on them being from the same moment must set them together.
     */
    private long lastKnownServerTimeUtc;
    private long lastKnownDeviceTimeUtc;
    /**
     * Named in milliseconds, unlike the Utc fields, whose names carry no unit.
     */
    private long lastKnownMonotonicMs;
    private int currentStreakDays;
    private int bestDaysNumber;
    /**
     * The Bits fields are int bit sets: an int holds 32 bits, so each can flag at most 32 items,
     * and what each bit means is decided by the code that sets it.
     */
    private int last7DaysBits;
    private int badgesBits;
    private int uncoveredBits;
    /**
     * Freeze count and target day are independent ints; nothing here lowers the count when a
     * freeze is used or clears the target.
     */
    private int freezeCountAvailable;
    private int freezeTargetDay;
    /**
     * A setter never raises bestTotalPoints when the total passes it, so callers update both
     * values themselves.
     */
    private int totalPoints;
    private int bestTotalPoints;

    public EnumStreakStatus getStatus() {
        return status;
    }

    public void setStatus(EnumStreakStatus status) {
        this.status = status;
    }

    public String getTimezoneName() {
        return timezoneName;
    }

    public void setTimezoneName(String timezoneName) {
        this.timezoneName = timezoneName;
    }

    public long getDateOptedInUtc() {
        return dateOptedInUtc;
    }

    public void setDateOptedInUtc(long dateOptedInUtc) {
        this.dateOptedInUtc = dateOptedInUtc;
    }

    public long getDateStartedUtc() {
        return dateStartedUtc;
    }

    public void setDateStartedUtc(long dateStartedUtc) {
        this.dateStartedUtc = dateStartedUtc;
    }

    public long getLastTestUtc() {
        return lastTestUtc;
    }

    public void setLastTestUtc(long lastTestUtc) {
        this.lastTestUtc = lastTestUtc;
    }

    public long getLastEvaluationUtc() {
        return lastEvaluationUtc;
    }

    public void setLastEvaluationUtc(long lastEvaluationUtc) {
        this.lastEvaluationUtc = lastEvaluationUtc;
    }

    public long getLastFreezeGrantUtc() {
        return lastFreezeGrantUtc;
    }

    public void setLastFreezeGrantUtc(long lastFreezeGrantUtc) {
        this.lastFreezeGrantUtc = lastFreezeGrantUtc;
    }

    public long getRecoveryExpiresAtUtc() {
        return recoveryExpiresAtUtc;
    }

    public void setRecoveryExpiresAtUtc(long recoveryExpiresAtUtc) {
        this.recoveryExpiresAtUtc = recoveryExpiresAtUtc;
    }

    public long getLastKnownServerTimeUtc() {
        return lastKnownServerTimeUtc;
    }

    public void setLastKnownServerTimeUtc(long lastKnownServerTimeUtc) {
        this.lastKnownServerTimeUtc = lastKnownServerTimeUtc;
    }

    public long getLastKnownDeviceTimeUtc() {
        return lastKnownDeviceTimeUtc;
    }

    public void setLastKnownDeviceTimeUtc(long lastKnownDeviceTimeUtc) {
        this.lastKnownDeviceTimeUtc = lastKnownDeviceTimeUtc;
    }

    public long getLastKnownMonotonicMs() {
        return lastKnownMonotonicMs;
    }

    public void setLastKnownMonotonicMs(long lastKnownMonotonicMs) {
        this.lastKnownMonotonicMs = lastKnownMonotonicMs;
    }

    public int getCurrentStreakDays() {
        return currentStreakDays;
    }

    public void setCurrentStreakDays(int currentStreakDays) {
        this.currentStreakDays = currentStreakDays;
    }

    public int getBestDaysNumber() {
        return bestDaysNumber;
    }

    public void setBestDaysNumber(int bestDaysNumber) {
        this.bestDaysNumber = bestDaysNumber;
    }

    public int getLast7DaysBits() {
        return last7DaysBits;
    }

    public void setLast7DaysBits(int last7DaysBits) {
        this.last7DaysBits = last7DaysBits;
    }

    public int getBadgesBits() {
        return badgesBits;
    }

    public void setBadgesBits(int badgesBits) {
        this.badgesBits = badgesBits;
    }

    public int getUncoveredBits() {
        return uncoveredBits;
    }

    public void setUncoveredBits(int uncoveredBits) {
        this.uncoveredBits = uncoveredBits;
    }

    public int getFreezeCountAvailable() {
        return freezeCountAvailable;
    }

    public void setFreezeCountAvailable(int freezeCountAvailable) {
        this.freezeCountAvailable = freezeCountAvailable;
    }

    public int getFreezeTargetDay() {
        return freezeTargetDay;
    }

    public void setFreezeTargetDay(int freezeTargetDay) {
        this.freezeTargetDay = freezeTargetDay;
    }

    public int getTotalPoints() {
        return totalPoints;
    }

    public void setTotalPoints(int totalPoints) {
        this.totalPoints = totalPoints;
    }

    public int getBestTotalPoints() {
        return bestTotalPoints;
    }

    public void setBestTotalPoints(int bestTotalPoints) {
        this.bestTotalPoints = bestTotalPoints;
    }
}
