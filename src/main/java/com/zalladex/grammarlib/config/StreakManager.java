package com.zalladex.grammarlib.config;

import android.os.SystemClock;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.config.enums.EnumDynos;
import com.zalladex.grammarlib.config.enums.EnumStreakBadge;
import com.zalladex.grammarlib.config.enums.EnumStreakStatus;
import com.zalladex.grammarlib.config.streak.NotificationHelper;
import com.zalladex.grammarlib.config.streak.StreakNotificationScheduler;
import com.zalladex.grammarlib.db.StreakDAO;
import com.zalladex.grammarlib.model.StreakData;
import com.zalladex.grammarlib.net.UtilsRestClient;
import com.zalladex.grammarlib.net.msg.GameLeaderboardRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Central orchestrator for all streak operations.
 * Singleton pattern with synchronized DB operations.
 * Handles: opt-in, test completion, badge awards, freezes, expiration, time validation.
 */
public class StreakManager {

    private static StreakManager instance;

    // --- Constants ---
    public static final int POINTS_PER_TEST = 10;
    public static final int FREEZE_POINT_COST = 200;
    public static final int MAX_FREEZE_COUNT = 10;
    public static final int GAME_ID_STREAK_LEADERBOARD = 9999;

    // --- evaluateExpirationOnResume() result codes ---
    public static final int EVAL_NO_CHANGE = 0;
    public static final int EVAL_FREEZE_USED = 1;
    public static final int EVAL_EXPIRED = 2;

    // --- scheduleFreeze() result codes ---
    public static final int FREEZE_OK = 0;
    public static final int FREEZE_NOT_ACTIVE = 1;
    public static final int FREEZE_NONE_AVAILABLE = 2;
    public static final int FREEZE_ALREADY_SCHEDULED = 3;
    public static final int FREEZE_TEST_NOT_DONE = 4;

    // --- Dino reveal states ---
    public static final int DINO_COVERED = 0;
    public static final int DINO_UNCOVERED  = 1;

    /**
     * The same 15 min tolerance applies to uptime drift, backward jumps and server disagreement.
     */
    private static final long CLOCK_SKEW_TOLERANCE_MS = TimeUnit.MINUTES.toMillis(15);
    private static final long WEEKLY_FREEZE_GRANT_INTERVAL_MS = TimeUnit.DAYS.toMillis(7);
    private static final long MS_PER_WEEK = TimeUnit.DAYS.toMillis(7);

    /**
     * This is the in-memory copy; every mutation here is followed by save() to persist it.
     */
    private StreakData streakData;
    private StreakDAO dao;

    /** Observer notified when the streak status changes after a server time sync. */
    public interface StreakStatusListener {
        void onStatusChanged();
    }

    private final List<StreakStatusListener> statusListeners = new ArrayList<>();

    public void addStatusListener(StreakStatusListener listener) {
        // Duplicate registrations are ignored, so each listener is notified once.
        if (!statusListeners.contains(listener)) statusListeners.add(listener);
    }

    public void removeStatusListener(StreakStatusListener listener) {
        statusListeners.remove(listener);
    }

    private void notifyStatusChanged() {
        // Iterate a copy so listeners can safely call removeStatusListener() (e.g. an Activity
        // onDestroy-ing) without ConcurrentModificationException killing the status update.
        for (StreakStatusListener listener : new ArrayList<>(statusListeners)) {
            listener.onStatusChanged();
        }
    }

    private long lastSyncRequestMs = 0;
    private static final long SYNC_REQUEST_DEBOUNCE_MS = 30_000;
    private boolean serverTimeVerifiedThisSession = false;

    private StreakManager() {
        dao = new StreakDAO();
        load();
    }

    /** Returns the dino shown on the path node with the given index, or null if there is none. */
    public EnumDynos getNodeDyno(int index) {
        EnumStreakBadge node = EnumStreakBadge.fromIndex(index);
        return node != null ? node.dyno : null;
    }

    public static synchronized StreakManager getInstance() {
        if (instance == null) {
            instance = new StreakManager();
        }
        return instance;
    }

    /** Load streak data from database. Creates default entry if none exists. */
    private void load() {
        streakData = dao.load();
        if (streakData == null) {
            streakData = new StreakData();
            streakData.setStatus(EnumStreakStatus.INACTIVE);
        }
    }

    /** Force reload from database. */
    public void reload() {
        load();
    }

    /** Opt in to streaks. Enables notifications by default. */
    public void optIn() {
        PrefManager pref = PrefManager.getInstance();
        pref.setStreakNotificationsEnabled(true);
        // Seed the streak timezone from the device.
        String deviceTimezone = TimeZone.getDefault().getID();
        dao.optIn(deviceTimezone);
        // Reloads the row written by dao.optIn so the in-memory copy matches the database.
        load();
        // The baselines are only seeded when no server time is stored, giving validateTime its
        // anchors until the first sync.
        if (streakData.getLastKnownServerTimeUtc() == 0) {
            long now = System.currentTimeMillis();
            streakData.setLastKnownServerTimeUtc(now);
            streakData.setLastKnownDeviceTimeUtc(now);
            streakData.setLastKnownMonotonicMs(SystemClock.elapsedRealtime());
            save();
        }
        requestServerTimeSync();
    }

    public boolean hasOptedIn() {
        return streakData != null && streakData.getDateOptedInUtc() > 0;
    }

    /**
     * Decides whether the user should see the "Start your challenge" button.
     * Shown if the user has never opted in or if the streak has
     * been cancelled / expired.
     */
    public boolean showStartChallengeButton() {
        EnumStreakStatus status = getStatus();
        return !hasOptedIn()
                || status == EnumStreakStatus.CANCELLED
                || status == EnumStreakStatus.EXPIRED;
    }

    /**
     * Complete a test for today. Handles streak logic: start, increment, break.
     * Thread-safe: synchronized on DB operations.
     */
    public synchronized StreakTestResult completeTest() {
        // Notifications are rescheduled only when the test succeeded.
        StreakTestResult result = completeTestInternal();
        if (result.success) {
            StreakNotificationScheduler.onTestCompleted(AppLib.getContext());
        }
        return result;
    }

    public synchronized StreakTestResult completeTestInternal() {
        if (!hasOptedIn()) {
            return new StreakTestResult(false, getString(R.string.streak_not_opted_in));
        }

        // If suspended, refuse until the server time sync lifts the suspension
        if (streakData.getStatus() == EnumStreakStatus.SUSPENDED) {
            // The played day is kept before refusing, so it still counts once a sync lifts the
            // suspension.
            clampLastTestToToday();
            maybeRequestServerSync();
            return new StreakTestResult(false, getString(R.string.streak_time_validation_failed));
        }

        // If expired, require restart
        if (streakData.getStatus() == EnumStreakStatus.EXPIRED) {
            return new StreakTestResult(false, getString(R.string.streak_expired_start_new));
        }
        // If cancelled, treat like expired — require restart
        if (streakData.getStatus() == EnumStreakStatus.CANCELLED) {
            return new StreakTestResult(false, getString(R.string.streak_cancelled_start_new));
        }

        // 1. TIME VALIDATION WALL
        if (!validateTime()) {
            // Time is compromised, but we still save the test completion so we have a proof of play when time is restored
            clampLastTestToToday();
            maybeRequestServerSync();
            return new StreakTestResult(false, getString(R.string.streak_clock_manipulation));
        }

        long nowMs = System.currentTimeMillis();
        int todayYMD = getYYYYMMDDFromTimestamp(nowMs);

        // 2. Start new streak if INACTIVE
        if (streakData.getStatus() == EnumStreakStatus.INACTIVE) {
            return initializeStreak(nowMs, todayYMD);
        }

        // 3. Debounce: same calendar day as the last counted test → idempotent success. A test
        // kept by clampLastTestToToday while locked is not counted (no evaluation today), so it
        // falls through to the increment below.
        if (streakData.getLastTestUtc() > 0) {
            int lastTestYMD = getYYYYMMDDFromTimestamp(streakData.getLastTestUtc());
            if (lastTestYMD == todayYMD && getYYYYMMDDFromTimestamp(streakData.getLastEvaluationUtc()) == todayYMD) {
                // Already completed today, no state change
                return new StreakTestResult(true, getString(R.string.streak_already_tested_today), false);
            }

            // 4. Compute days since last test (calendar diff + forward/backward clamp)
            long calendarDays = calculateDaysBetween(lastTestYMD, todayYMD);
            // Freeze math uses the clamped gap. The unclamped calendarDays is passed separately,
            // only for the uptime check in handleGap.
            long daysSinceLast = effectiveDaysSince(streakData.getLastTestUtc(), nowMs);

            if (daysSinceLast == 1) {
                // Consecutive day: extend streak
                return incrementStreak(nowMs, todayYMD);
            } else if (daysSinceLast > 1) {
                // Gap of N days: try to use freezes to cover (N-1) missed days
                return handleGap(daysSinceLast, calendarDays, nowMs, todayYMD, lastTestYMD);
            } else if (daysSinceLast < 0L) {
                // Clock went backward: reset the last test time to now and refuse.
                streakData.setLastTestUtc(nowMs);
                save();
                return new StreakTestResult(false, getString(R.string.streak_time_validation_failed));
            }
        }

        // Fallback: treat as consecutive
        return incrementStreak(nowMs, todayYMD);
    }

    private String getString(int resId) {
        return AppLib.getContext().getString(resId);
    }

    private String getString(int resId, Object... args) {
        return String.format(AppLib.getContext().getString(resId), args);
    }

    /**
     * Start a fresh streak.
     * No validateTime() call here: completeTestInternal() already validates before routing here.
     */
    private StreakTestResult initializeStreak(long nowMs, int todayYMD) {
        streakData.setDateStartedUtc(nowMs);
        streakData.setStatus(EnumStreakStatus.ACTIVE);
        streakData.setLastEvaluationUtc(nowMs);
        // Starting the weekly grant clock now means the maybeGrantWeeklyFreeze call below grants
        // nothing on the first day.
        streakData.setLastFreezeGrantUtc(nowMs);
        if (streakData.getLastKnownServerTimeUtc() == 0) {
            streakData.setLastKnownServerTimeUtc(nowMs);
            streakData.setLastKnownDeviceTimeUtc(nowMs);
            streakData.setLastKnownMonotonicMs(SystemClock.elapsedRealtime());
        }
        // Increment current streak (resume from milestone start)
        int current = streakData.getCurrentStreakDays();
        // The count is only raised if no test is already recorded for today, for example one kept
        // by clampLastTestToToday. This avoids counting the same day twice. After restartStreak at
        // a 7-day milestone, the first test makes it 8.
        if (current <= 0 || streakData.getLastTestUtc() <= 0 || getYYYYMMDDFromTimestamp(streakData.getLastTestUtc()) != todayYMD) {
            current++;
            streakData.setCurrentStreakDays(current);
        }
        streakData.setLastTestUtc(nowMs);
        updateLast7DaysBits(true);
        maybeGrantWeeklyFreeze(nowMs);

        // Update best days
        if (streakData.getCurrentStreakDays() > streakData.getBestDaysNumber()) {
            streakData.setBestDaysNumber(streakData.getCurrentStreakDays());
        }

        // Check if any milestones reached (e.g., start == 1)
        EnumStreakBadge newBadge = checkMilestones();
        save();

        return new StreakTestResult(true, getString(R.string.streak_started), true, newBadge);
    }

    /**
     * Increment streak by 1 day. Check milestones. Check freeze unlock.
     */
    private StreakTestResult incrementStreak(long nowMs, int todayYMD) {
        // Increment current streak
        int current = streakData.getCurrentStreakDays();
        current++;

        streakData.setCurrentStreakDays(current);
        streakData.setLastTestUtc(nowMs);
        streakData.setLastEvaluationUtc(nowMs);

        // Update best days
        if (streakData.getCurrentStreakDays() > streakData.getBestDaysNumber()) {
            streakData.setBestDaysNumber(streakData.getCurrentStreakDays());
        }

        // Update last 7 days bit array
        updateLast7DaysBits(true);

        // Check if a scheduled freeze unlocks for today
        if (streakData.getFreezeTargetDay() > 0 && streakData.getFreezeTargetDay() <= todayYMD) {
            streakData.setFreezeCountAvailable(Math.min(streakData.getFreezeCountAvailable() + 1, MAX_FREEZE_COUNT));
            streakData.setFreezeTargetDay(0);
            // If status was FREEZED, change back to ACTIVE
            if (streakData.getStatus() == EnumStreakStatus.FREEZED) {
                streakData.setStatus(EnumStreakStatus.ACTIVE);
            }
        }

        // Weekly freeze grant, then milestones
        maybeGrantWeeklyFreeze(nowMs);
        EnumStreakBadge newBadge = checkMilestones();
        save();

        String message = getString(R.string.streak_day_count, streakData.getCurrentStreakDays());
        return new StreakTestResult(true, message, true, newBadge);
    }

    /**
     * Handle a gap of multiple days. Try to use freezes to cover missed days.
     * If insufficient freezes, break the streak.
     *
     * @param daysSinceLast clamped day gap (used for freeze math — caps runaway counts from clock tricks)
     * @param calendarDays  calendar-day diff, unclamped (used only for the clock corroboration check)
     */
    private StreakTestResult handleGap(long daysSinceLast, long calendarDays, long nowMs, int todayYMD, int lastTestYMD) {
        // User covered yesterday with a previously locked-in freeze, but skipped today:
        // the missed days (old → yesterday) are already covered — just keep the streak.
        if (freezeCoveredYesterday(nowMs)) {
            // Clearing the target before incrementStreak consumes the scheduled freeze. Left set,
            // incrementStreak would see a past target day and refund it.
            streakData.setFreezeTargetDay(0);
            streakData.setStatus(EnumStreakStatus.ACTIVE);
            StreakTestResult result = incrementStreak(nowMs, todayYMD);
            return new StreakTestResult(true, getString(R.string.streak_freeze_used), true, result.newBadge);
        }

        // daysSinceLast = clamped gap. missedDays = days that went uncovered.
        boolean hasScheduledFreeze = (streakData.getFreezeTargetDay() > 0);
        // A scheduled freeze was already deducted from the available count in scheduleFreeze, so
        // it is added back as one more usable freeze. For example, 2 available plus 1 scheduled
        // covers up to 2 missed days, which leaves 1.
        int freezeCount = streakData.getFreezeCountAvailable() + (hasScheduledFreeze ? 1 : 0);
        long missedDays = daysSinceLast - 1;

        // Can we cover enough days with available + scheduled freezes?
        if (missedDays > 0 && freezeCount >= missedDays) {
            // Use freezes to cover ALL missed days
            long freezesNeeded = missedDays;
            // The refunded scheduled freeze could push the count past the cap, hence the min with
            // MAX_FREEZE_COUNT.
            streakData.setFreezeCountAvailable((int)Math.min(streakData.getFreezeCountAvailable() + (hasScheduledFreeze ? 1 : 0) - freezesNeeded, MAX_FREEZE_COUNT));
            // The target must be cleared before incrementStreak. Otherwise incrementStreak would
            // refund the scheduled freeze a second time.
            streakData.setFreezeTargetDay(0);
            if (streakData.getStatus() == EnumStreakStatus.FREEZED) {
                streakData.setStatus(EnumStreakStatus.ACTIVE);
            }
            // Now perform normal increment for today
            StreakTestResult result = incrementStreak(nowMs, todayYMD);
            // The notification is sent after the increment so its count includes today.
            NotificationHelper.sendFreezeAutoUsedNotification(AppLib.getContext(), streakData.getCurrentStreakDays());
            return new StreakTestResult(true, getString(R.string.streak_freeze_auto_used), true, result.newBadge);
        } else {
            // Not enough freezes → before breaking, corroborate the clock with the monotonic
            // counter. A wall-clock jump forward (NTP, manual change, VPN-timezone swap) can't
            // fake a span of uptime; a user who simply didn't play did live through the missed
            // days. (covers the "changed timezone" false-break case)
            if (!serverTimeVerifiedThisSession && !clockCorroboratesGap(calendarDays)) {
                maybeRequestServerSync();
                return new StreakTestResult(false, getString(R.string.streak_time_validation_failed));
            }
            // Genuine break — expire the streak.
            expireStreak();
            return new StreakTestResult(false, getString(R.string.streak_ended));
        }
    }

    /** Expire streak and schedule comeback notification. */
    private void expireStreak() {
        int oldStreak = streakData.getCurrentStreakDays();
        streakData.setStatus(EnumStreakStatus.EXPIRED);
        // Points and the scheduled freeze are wiped, but unlike cancelStreak the available freeze
        // count is kept.
        streakData.setCurrentStreakDays(0);
        streakData.setTotalPoints(0);
        streakData.setFreezeTargetDay(0);
        save();

        // Schedule comeback notifications
        if (oldStreak > 0) {
            // A comeback notice is only scheduled if there was a streak to lose.
            StreakNotificationScheduler.scheduleComeback(AppLib.getContext(), oldStreak);
        }
    }

    /** Deactivate streak by player choice. Wipes streak days, freezes and points. */
    public void cancelStreak() {
        streakData.setStatus(EnumStreakStatus.CANCELLED);
        streakData.setCurrentStreakDays(0);
        streakData.setRecoveryExpiresAtUtc(0);
        streakData.setFreezeCountAvailable(0);
        streakData.setFreezeTargetDay(0);
        streakData.setTotalPoints(0);
        save();
    }

    /** Restart streak from last milestone start day (or day 0). Full wipe + restore milestone. */
    public void restartStreak() {
        // Badges are not cleared, so a restart resumes from the highest earned milestone, with
        // that milestone's freeze reward.
        int startDays = getLastMilestoneStartDays();
        int defaultFreezes = getDefaultFreezesForMilestone(startDays);

        // INACTIVE routes the next completeTest through initializeStreak.
        streakData.setStatus(EnumStreakStatus.INACTIVE);
        streakData.setCurrentStreakDays(startDays);
        streakData.setTotalPoints(0);
        streakData.setFreezeCountAvailable(defaultFreezes);
        streakData.setFreezeTargetDay(0);
        streakData.setLastFreezeGrantUtc(System.currentTimeMillis());
        streakData.setRecoveryExpiresAtUtc(0);

        PrefManager pref = PrefManager.getInstance();
        pref.setStreakNotificationsEnabled(true);
        save();

        requestServerTimeSync();
    }

    /**
     * Completely wipes ALL streak-related data.
     */
    public synchronized void resetAll() {
        streakData.setCurrentStreakDays(0);
        streakData.setBestDaysNumber(0);
        streakData.setLast7DaysBits(0);
        streakData.setBadgesBits(0);
        streakData.setFreezeCountAvailable(0);
        streakData.setFreezeTargetDay(0);
        streakData.setLastFreezeGrantUtc(0);
        streakData.setTotalPoints(0);
        streakData.setBestTotalPoints(0);
        streakData.setLastTestUtc(0);
        streakData.setDateStartedUtc(0);
        streakData.setLastEvaluationUtc(0);
        streakData.setRecoveryExpiresAtUtc(0);
        streakData.setUncoveredBits(0);
        streakData.setStatus(EnumStreakStatus.INACTIVE);

        // Reset completion dialog flag so it can trigger again
        PrefManager.getInstance().setStreakCompletionDialogShown(false);

        save();
    }

    /** Returns the total number of badges earned. */
    public int getEarnedBadgeCount() {
        return Integer.bitCount(streakData.getBadgesBits());
    }

    /** Default freeze count for a given milestone days. */
    private int getDefaultFreezesForMilestone(int milestoneDaysNumber) {
        // Day 0 means no milestone, so no freezes.
        if (milestoneDaysNumber == 0) return 0;
        for (EnumStreakBadge node : EnumStreakBadge.values()) {
            if (node.milestoneDays == milestoneDaysNumber) return Math.min(node.freezeReward, MAX_FREEZE_COUNT);
        }
        return 0;
    }

    /** Returns the YYYYMMDD date scheduled for freeze (0 = none). */
    public int getFreezeTargetDay() {
        return streakData.getFreezeTargetDay();
    }

    /** Returns the milestone day number of the last earned badge (0 if none). */
    public int getLastMilestoneStartDays() {
        // The result is the milestone of the last earned badge in declaration order.
        int max = 0;
        for (EnumStreakBadge node : EnumStreakBadge.values()) {
            if (hasBadge(node.index)) max = node.milestoneDays;
        }
        return max;
    }

    /** Validate time to detect cheating and ensure daily fairness. */
    private boolean validateTime() {
        // Fairness: if they just opted in and never validated, bypass the rigorous check once.
        if (streakData.getLastKnownServerTimeUtc() == 0) {
            return true;
        }

        // A server anchor without a device or uptime anchor cannot be checked and counts as
        // invalid.
        if (streakData.getLastKnownDeviceTimeUtc() == 0 || streakData.getLastKnownMonotonicMs() == 0) {
            return false;
        }

        long currentDeviceTime = System.currentTimeMillis();
        long currentMonotonicMs = SystemClock.elapsedRealtime();

        // 1. Reboot detected (monotonic clock reset): RTC time is the truth, save the current epoch time.
        if (currentMonotonicMs < streakData.getLastKnownMonotonicMs()) {
            streakData.setLastKnownDeviceTimeUtc(currentDeviceTime);
            streakData.setLastKnownMonotonicMs(currentMonotonicMs);
            save();
            maybeRequestServerSync();
            return true;
        }

        // 2. Wall clock vs monotonic clock drift
        long deltaMonotonicMs = currentMonotonicMs - streakData.getLastKnownMonotonicMs();
        long deltaDeviceMs = currentDeviceTime - streakData.getLastKnownDeviceTimeUtc();
        // Drift is how far the wall clock moved beyond the uptime counter since the last anchor.
        // For example, if the device clock jumped 2 days forward during 1 hour of uptime,
        // deltaDeviceMs is 49 h and deltaMonotonicMs is 1 h. The drift is 48 h, over the 15 min
        // tolerance, so the streak is suspended.
        long drift = Math.abs(deltaDeviceMs - deltaMonotonicMs);

        if (drift > CLOCK_SKEW_TOLERANCE_MS) {
            streakData.setStatus(EnumStreakStatus.SUSPENDED);
            save();
            return false; // Cheat detected!
        }

        // 3. Time travel check
        if (currentDeviceTime < streakData.getLastKnownDeviceTimeUtc() - CLOCK_SKEW_TOLERANCE_MS) {
            streakData.setStatus(EnumStreakStatus.SUSPENDED);
            save();
            return false;
        }

        return true;
    }

    /** Update last known server time from server response + lift SUSPENDED status if the clocks agree. */
    public synchronized void updateServerSync(long serverTimeMS) {
        long deviceTimeMS = System.currentTimeMillis();
        long monotonicMS = SystemClock.elapsedRealtime();

        // When device and server disagree by more than 15 min, only the server time is stored. The
        // device and uptime anchors keep their last agreed values.
        long discrepancy = Math.abs(deviceTimeMS - serverTimeMS);
        if (discrepancy > CLOCK_SKEW_TOLERANCE_MS) {
            // Check if we actually modified the status
            EnumStreakStatus oldStatus = streakData.getStatus();
            // Only a running streak is suspended; an ended or unstarted one keeps its status.
            if (oldStatus == EnumStreakStatus.ACTIVE || oldStatus == EnumStreakStatus.FREEZED)
                streakData.setStatus(EnumStreakStatus.SUSPENDED);
            streakData.setLastKnownServerTimeUtc(serverTimeMS);
            save();

            if (oldStatus != streakData.getStatus()) {
                notifyStatusChanged();
            }
            return;
        }

        streakData.setLastKnownServerTimeUtc(serverTimeMS);
        streakData.setLastKnownDeviceTimeUtc(deviceTimeMS);
        streakData.setLastKnownMonotonicMs(monotonicMS);
        // This flag lives only in memory. It lets gap handling skip the uptime check until the
        // process restarts.
        serverTimeVerifiedThisSession = true;

        EnumStreakStatus oldStatus = streakData.getStatus();
        if (oldStatus == EnumStreakStatus.SUSPENDED) {
            int todayYMD = getYYYYMMDDFromTimestamp(deviceTimeMS);
            // Leaving suspension restores FREEZED if a scheduled freeze targets today or later,
            // and ACTIVE otherwise.
            boolean hasFreeze = (streakData.getFreezeTargetDay() > 0 && streakData.getFreezeTargetDay() >= todayYMD);
            streakData.setStatus(hasFreeze ? EnumStreakStatus.FREEZED : EnumStreakStatus.ACTIVE);
        }

        save();

        // Listeners are called only when the status actually changed.
        if (oldStatus != streakData.getStatus()) {
            notifyStatusChanged();
        }
    }

    /** Update last 7 days bit array (lowest bit = most recent day). */
    private void updateLast7DaysBits(boolean todayCompleted) {
        int bits = streakData.getLast7DaysBits();
        // Each call shifts one day in, so a gap of several days still adds only one bit. For
        // example, 0b0000101 becomes 0b0001011.
        bits = (bits << 1) | (todayCompleted ? 1 : 0); // shift left, add new bit
        // The 0x7F mask drops everything older than seven days.
        bits = bits & 0x7F; // keep only last 7 bits
        streakData.setLast7DaysBits(bits);
    }

    /** Check all milestones and award the first newly reached one. */
    private EnumStreakBadge checkMilestones() {
        int current = streakData.getCurrentStreakDays();
        for (EnumStreakBadge node : EnumStreakBadge.values()) {
            // Only an exact match awards a badge, and at most one badge is awarded per call.
            if (current == node.milestoneDays && !hasBadge(node.index)) {
                awardBadge(node.index);
                awardMilestoneBonus(node.bonusPoints);
                addFreezeReward(node.freezeReward);

                // Send milestone notification
                NotificationHelper.sendMilestoneNotification(AppLib.getContext(), current);
                return node; // return the newly awarded badge
            }
        }
        return null; // no new badge
    }

    /** Add rewarded freezes (capped at MAX_FREEZE_COUNT). */
    private void addFreezeReward(int rewardFreezes) {
        int newCount = Math.min(streakData.getFreezeCountAvailable() + rewardFreezes, MAX_FREEZE_COUNT);
        streakData.setFreezeCountAvailable(newCount);
    }

    /** Purchase one freeze: deduct 200 points, +1 freeze. Max 10 freezes. */
    public boolean purchaseFreeze() {
        if (streakData.getFreezeCountAvailable() >= MAX_FREEZE_COUNT) return false;
        // The cap is checked before the balance, and points are deducted only when both checks
        // pass.
        if (getStreakPoints() < FREEZE_POINT_COST) return false;
        deductPoints(FREEZE_POINT_COST);
        streakData.setFreezeCountAvailable(streakData.getFreezeCountAvailable() + 1);
        save();
        return true;
    }

    /** Get current streak points. */
    public int getStreakPoints() {
        return streakData.getTotalPoints();
    }

    /** Updates the persistent all-time point high-water mark. */
    private void updateBestPointsIfNeeded() {
        if (streakData.getTotalPoints() > streakData.getBestTotalPoints()) {
            streakData.setBestTotalPoints(streakData.getTotalPoints());
        }
    }

    /** Award milestone bonus points directly (bypasses per-test POINTS_PER_TEST). */
    private void awardMilestoneBonus(int bonus) {
        streakData.setTotalPoints(streakData.getTotalPoints() + bonus);
        updateBestPointsIfNeeded();
    }

    /** Deduct points from streak. */
    private void deductPoints(int amount) {
        streakData.setTotalPoints(streakData.getTotalPoints() - amount);
    }

    /** Save streak data to database. */
    private void save() {
        dao.insertOrUpdate(streakData);
    }

    /**
     * Returns a Calendar in the streak's stored timezone (device timezone if none is stored).
     * All "today" calculations use this timezone.
     */
    private Calendar getCalendarInUserTimezone() {
        String tz = streakData.getTimezoneName();
        if (tz == null || tz.isEmpty()) {
            tz = TimeZone.getDefault().getID();
        }
        return Calendar.getInstance(TimeZone.getTimeZone(tz));
    }

    /** Convert UTC timestamp to YYYYMMDD integer in user's timezone. */
    private int getYYYYMMDDFromTimestamp(long utcMillis) {
        Calendar c = getCalendarInUserTimezone();
        c.setTimeInMillis(utcMillis);
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        // The date is packed as year*10000 + month*100 + day; Calendar.MONTH is zero-based, hence
        // the +1. These integers sort in date order, so freezeTargetDay can be compared with <=
        // and >=.
        return year * 10000 + month * 100 + day;
    }

    /** Get today's YYYYMMDD in user's timezone. */
    public int getTodayYYYYMMDD() {
        return getYYYYMMDDFromTimestamp(System.currentTimeMillis());
    }

    /** Convert UTC timestamp to YYYYMMDD integer in the device's timezone. */
    private int getDeviceYYYYMMDD(long utcMillis) {
        Calendar c = Calendar.getInstance(TimeZone.getDefault());
        c.setTimeInMillis(utcMillis);
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        return year * 10000 + month * 100 + day;
    }

    /**
     * Clamped day gap used for streak math. Gaps above one day are taken as the minimum
     * of the streak-timezone and device-timezone calendar gaps (at least 1), so timezone
     * oscillation doesn't produce false breaks.
     *
     * @return clamped day gap; 0 or negative values are returned unchanged
     */
    private long effectiveDaysSince(long lastTestMs, long nowMs) {
        int lastYMD = getYYYYMMDDFromTimestamp(lastTestMs);
        int todayYMD = getYYYYMMDDFromTimestamp(nowMs);
        long calendarDays = calculateDaysBetween(lastYMD, todayYMD);
        // Gaps of 0, 1 or negative are returned as is, so callers can still tell same day, next
        // day and backward clock apart.
        if (calendarDays <= 1) return calendarDays; // same day, next day or clock went backward: no clamping.
        
        int deviceTodayYMD = getDeviceYYYYMMDD(nowMs);
        // Gaps over one day take the smallest of three gaps: streak timezone, device timezone, and
        // mixed (streak-timezone last date to device-timezone today). The result is at least 1.
        // For example, gaps of 3, 2 and 3 give 2, so one missed day instead of two.
        return Math.max(1, Math.min(calendarDays, Math.min(
                calculateDaysBetween(getDeviceYYYYMMDD(lastTestMs), deviceTodayYMD),
                calculateDaysBetween(lastYMD, deviceTodayYMD))));
    }

    /**
     * Did the user already cover YESTERDAY with a previously locked-in freeze?
     * (Freeze requests are disabled on the day they are used, so any target for
     * yesterday was set at least one day ago and is trustworthy.)
     */
    private boolean freezeCoveredYesterday(long nowMs) {
        int target = streakData.getFreezeTargetDay();
        if (target <= 0) return false;
        return target == addDaysToYYYYMMDD(getYYYYMMDDFromTimestamp(nowMs), -1)
                || target == addDaysToYYYYMMDD(getDeviceYYYYMMDD(nowMs), -1);
    }

    /** Count calendar days between two YYYYMMDD dates (negative if ymd2 is earlier). */
    private long calculateDaysBetween(int ymd1, int ymd2) {
        Calendar c1 = getCalendarInUserTimezone();
        // The date is decoded as ymd/10000 for the year, (ymd/100)%100 - 1 for the zero-based
        // month, and ymd%100 for the day. The time of day is zeroed below so only dates are
        // compared.
        c1.set(ymd1 / 10000, (ymd1 / 100) % 100 - 1, ymd1 % 100);
        c1.set(Calendar.HOUR_OF_DAY, 0);
        c1.set(Calendar.MINUTE, 0);
        c1.set(Calendar.SECOND, 0);
        c1.set(Calendar.MILLISECOND, 0);

        Calendar c2 = getCalendarInUserTimezone();
        c2.set(ymd2 / 10000, (ymd2 / 100) % 100 - 1, ymd2 % 100);
        c2.set(Calendar.HOUR_OF_DAY, 0);
        c2.set(Calendar.MINUTE, 0);
        c2.set(Calendar.SECOND, 0);
        c2.set(Calendar.MILLISECOND, 0);

        long diffMs = c2.getTimeInMillis() - c1.getTimeInMillis();
        // Rounding absorbs the hour a daylight-saving change adds or takes, and the result is
        // negative when ymd2 is earlier.
        return Math.round((double) diffMs / TimeUnit.DAYS.toMillis(1));
    }

    /** Add/subtract days to a YYYYMMDD integer and return the result as YYYYMMDD. */
    private int addDaysToYYYYMMDD(int ymd, int days) {
        Calendar c = getCalendarInUserTimezone();
        c.set(ymd / 10000, (ymd / 100) % 100 - 1, ymd % 100);
        c.add(Calendar.DAY_OF_MONTH, days);
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        return year * 10000 + month * 100 + day;
    }


    /** Get current streak days. */
    public int getCurrentStreakDays() {
        return streakData.getCurrentStreakDays();
    }

    /** Get best streak days ever. */
    public int getBestStreakDays() {
        return streakData.getBestDaysNumber();
    }

    /** Get current streak status. */
    public EnumStreakStatus getStatus() {
        return streakData.getStatus();
    }

    /** Get available freeze count. */
    public int getFreezeCountAvailable() {
        return streakData.getFreezeCountAvailable();
    }

    /** Get last 7 days bit array. */
    public int getLast7DaysBits() {
        return streakData.getLast7DaysBits();
    }

    /** Get full streak data. */
    public StreakData getStreakData() {
        return streakData;
    }

    /** Is a path node unlocked? (current streak >= node milestone days) */
    public boolean isNodeUnlocked(int index) {
        EnumStreakBadge node = EnumStreakBadge.fromIndex(index);
        if (node == null) return false;
        return streakData.getCurrentStreakDays() >= node.milestoneDays;
    }

    /** Get the milestone days for a path node. */
    public int getNodeMilestone(int index) {
        EnumStreakBadge node = EnumStreakBadge.fromIndex(index);
        return node != null ? node.milestoneDays : 0;
    }

    /** Highest milestone reached so far (0 if none). */
    public int getPreviousMilestone() {
        int current = streakData.getCurrentStreakDays();
        int last = 0;
        // The loop stops at the first milestone not reached, so it relies on milestones being
        // declared in ascending order.
        for (EnumStreakBadge node : EnumStreakBadge.values()) {
            if (current >= node.milestoneDays) last = node.milestoneDays;
            else break;
        }
        return last;
    }

    /** Next milestone days goal, or -1 if all completed. */
    public int getNextMilestone() {
        int current = streakData.getCurrentStreakDays();
        for (EnumStreakBadge node : EnumStreakBadge.values()) {
            if (current < node.milestoneDays) return node.milestoneDays;
        }
        return -1; // all milestones completed!
    }

    /** Has the player tested today? */
    public boolean hasCompletedTestToday() {
        if (streakData.getLastTestUtc() == 0) return false;
        int todayYMD = getYYYYMMDDFromTimestamp(System.currentTimeMillis());
        int lastTestYMD = getYYYYMMDDFromTimestamp(streakData.getLastTestUtc());
        return todayYMD == lastTestYMD;
    }

    /**
     * Get the display streak day number. Shows the day the user IS TODAY:
     * - ACTIVE: if testing today would extend the streak, show currentDays+1.
     *   Otherwise show currentDays.
     * - Any other status: show raw currentStreakDays.
     */
    public int getDisplayStreakDays() {
        if (streakData.getStatus() != EnumStreakStatus.ACTIVE) {
            return streakData.getCurrentStreakDays();
        }
        if (streakData.getLastTestUtc() == 0) {
            return streakData.getCurrentStreakDays();
        }
        long daysSinceLast = effectiveDaysSince(streakData.getLastTestUtc(), System.currentTimeMillis());
        if (daysSinceLast == 0) {
            return streakData.getCurrentStreakDays();
        }
        if (daysSinceLast == 1) {
            return streakData.getCurrentStreakDays() + 1;
        }
        return streakData.getCurrentStreakDays();
    }

    /** Has a specific game-level badge been earned? */
    public boolean hasBadge(int index) {
        // The badge index must be in 0..31 to fit the int mask. The same applies to the dino bits.
        return (streakData.getBadgesBits() & (1 << index)) != 0;
    }

    /** Award a badge (set bitmask). */
    private void awardBadge(int index) {
        streakData.setBadgesBits(streakData.getBadgesBits() | (1 << index));
    }

    /** Get all badges. */
    public static EnumStreakBadge[] getBadges() {
        return EnumStreakBadge.values();
    }

    /** Test if player has tested today (alias for compatibility). */
    public boolean hasTestedToday() {
        return hasCompletedTestToday();
    }

    /**
     * Could the player still earn/save their streak from a play this very moment?
     * True while today's test would credit or auto-cover the gap.
     */
    public synchronized boolean canStillSaveToday() {
        if (streakData.getLastTestUtc() == 0) return true;
        long nowMs = System.currentTimeMillis();
        long daysSinceLast = effectiveDaysSince(streakData.getLastTestUtc(), nowMs);
        // A gap of 0 or 1 days, or a negative one, is still saveable.
        if (daysSinceLast <= 1) return true;          // same day, or today's first test keeps the streak
        if (freezeCoveredYesterday(nowMs)) return true; // a locked-in freeze already covers yesterday
        long missedDays = daysSinceLast - 1;
        boolean hasScheduledFreeze = (streakData.getFreezeTargetDay() > 0);
        // This uses the same freeze total as handleGap: the available freezes plus any scheduled
        // freeze.
        return streakData.getFreezeCountAvailable() + (hasScheduledFreeze ? 1 : 0) >= missedDays;
    }

    /**
     * Has the user practiced today (i.e. is it safe to skip a reminder)?
     * True if the last test falls on today in either the streak timezone or the device timezone.
     * A pending freeze is ignored here.
     */
    public synchronized boolean hasPracticedTodayForReminders() {
        if (streakData.getLastTestUtc() == 0) return false;
        long deviceNow = System.currentTimeMillis();

        // A test counts as today in either timezone, so reminders are not sent after a timezone
        // change.
        return hasCompletedTestToday() || getDeviceYYYYMMDD(streakData.getLastTestUtc()) == getDeviceYYYYMMDD(deviceNow);
    }

    /**
     * Has the user completed a test exactly yesterday?
     */
    public boolean hasTestedYesterday() {
        if (streakData.getLastTestUtc() == 0) return false;
        long daysSince = effectiveDaysSince(streakData.getLastTestUtc(), System.currentTimeMillis());
        return daysSince == 1;
    }

    /** Get user's preferred reminder hour (0-23). Default 19 (7 PM). */
    public int getReminderHour() {
        PrefManager pref = PrefManager.getInstance();
        int hour = pref.getStreakReminderTimerHour();
        // An out-of-range stored hour falls back to 19.
        return (hour >= 0 && hour <= 23) ? hour : DEFAULT_REMINDER_HOUR;
    }

    public static final int DEFAULT_REMINDER_HOUR = 19;
    public static final int DEFAULT_REMINDER_MINUTE = 0;

    /** Get user's preferred reminder minute (0-59). Default 0. */
    public int getReminderMinute() {
        PrefManager pref = PrefManager.getInstance();
        int minute = pref.getStreakReminderTimerMinute();
        // An out-of-range stored minute falls back to 0.
        return (minute >= 0 && minute <= 59) ? minute : DEFAULT_REMINDER_MINUTE;
    }

    /** Get whether notifications are enabled. */
    public boolean areNotificationsEnabled() {
        return PrefManager.getInstance().isStreakNotificationsEnabled();
    }

    /**
     * Build a leaderboard request for posting to the shared streak game scoreboard.
     * Returns null if the player name is empty or there are no points yet.
     */
    public GameLeaderboardRequest buildLeaderboardRequest(String playerName, String deviceCountry) {
        if (playerName == null || playerName.trim().isEmpty()) {
            return null;
        }

        int score = streakData.getBestTotalPoints(); // never under-credit a player whose live balance dropped below their all-time peak
        // No request is built until some points were ever earned.
        if (score <= 0) {
            return null;
        }

        return new GameLeaderboardRequest(
                GAME_ID_STREAK_LEADERBOARD,
                playerName.trim(),
                score,
                Locale.getDefault().getCountry(),
                "",
                deviceCountry,
                getCurrentBadgeLevel(),
                streakData.getBestDaysNumber()
        );
    }

    /** Get the highest earned badge index. Returns -1 if none earned. */
    private int getCurrentBadgeIndex() {
        int bestIndex = -1;
        for (EnumStreakBadge node : EnumStreakBadge.values()) {
            if (hasBadge(node.index) && node.index > bestIndex) {
                bestIndex = node.index;
            }
        }
        return bestIndex;
    }

    /**
     * Get level number from badge index. Returns 0 if no badge is earned.
     */
    public int getCurrentBadgeLevel() {
        // No badge gives index -1, which maps to level 0.
        return getCurrentBadgeIndex() + 1;
    }

    /**
     * Grants +1 weekly freeze pass (capped at MAX_FREEZE_COUNT) if 7+ days have
     * elapsed since the last grant.
     */
    private void maybeGrantWeeklyFreeze(long nowMs) {
        long lastGrant = streakData.getLastFreezeGrantUtc();
        // A zero last grant grants immediately. Otherwise a freeze is granted at exactly 7 days or
        // more since the last grant.
        if (lastGrant != 0 && (nowMs - lastGrant) < WEEKLY_FREEZE_GRANT_INTERVAL_MS) return;

        int grantCount = 1;
        int newCount = Math.min(streakData.getFreezeCountAvailable() + grantCount, MAX_FREEZE_COUNT);
        streakData.setFreezeCountAvailable(newCount);
        streakData.setLastFreezeGrantUtc(nowMs);
    }

    /** Is this dino node marked as permanently uncovered? */
    public boolean isDinoUncovered(int nodeIndex) {
        return (streakData.getUncoveredBits() & (1 << nodeIndex)) != 0;
    }

    /** Returns the total number of uncovered dinos. */
    public int getUncoveredDinoCount() {
        return Integer.bitCount(streakData.getUncoveredBits());
    }

    /** Permanently mark a dino node as uncovered. */
    public synchronized void markDinoUncovered(int nodeIndex) {
        if (isDinoUncovered(nodeIndex)) return;
        streakData.setUncoveredBits(streakData.getUncoveredBits() | (1 << nodeIndex));
        save();
    }

    /** Schedule a freeze for tomorrow. Returns FREEZE_OK (0) on success, FREEZE_* error code otherwise. */
    public synchronized int scheduleFreeze() {
        // The checks run in this order, so the first failing rule decides the returned code.
        if (streakData.getStatus() != EnumStreakStatus.ACTIVE) return FREEZE_NOT_ACTIVE; // freezing is allowed only if you have active streak
        if (streakData.getFreezeCountAvailable() <= 0) return FREEZE_NONE_AVAILABLE; // freezing is allowed only if you have available freeze tokens
        if (streakData.getFreezeTargetDay() > 0) return FREEZE_ALREADY_SCHEDULED; // freezing is allowed only if you haven't scheduled a freeze for tomorrow
        if (!hasCompletedTestToday()) return FREEZE_TEST_NOT_DONE; // freezing is allowed only if you have completed a test today

        int tomorrowYMD = addDaysToYYYYMMDD(getYYYYMMDDFromTimestamp(System.currentTimeMillis()), 1);
        streakData.setFreezeTargetDay(tomorrowYMD);
        // The token is taken now. incrementStreak refunds it if the user plays on the target day.
        streakData.setFreezeCountAvailable(streakData.getFreezeCountAvailable() - 1);
        streakData.setStatus(EnumStreakStatus.FREEZED);
        save();
        return FREEZE_OK;
    }

    /**
     * Evaluate expiration on app resume:
     * 1. A SUSPENDED streak is lifted if the clock validates again.
     * 2. If more than one day passed since the last test and the gap is corroborated
     *    (server-verified or by the monotonic counter), missed days are covered with
     *    freezes if enough are available; otherwise the streak expires.
     * @return EVAL_NO_CHANGE, EVAL_FREEZE_USED or EVAL_EXPIRED
     */
    public synchronized int evaluateExpirationOnResume() {
        // If SUSPENDED, try to unsuspend based on current time verification
        EnumStreakStatus status = streakData.getStatus();
        if (status == EnumStreakStatus.SUSPENDED) {
            if (!validateTime()) {
                maybeRequestServerSync();
                return EVAL_NO_CHANGE;
            }
            // Time seems fine now, allow processing
            boolean hasFreeze = (streakData.getFreezeTargetDay() > 0 && streakData.getFreezeTargetDay() >= getTodayYYYYMMDD());
            streakData.setStatus(hasFreeze ? EnumStreakStatus.FREEZED : EnumStreakStatus.ACTIVE);
            save();
            status = streakData.getStatus();
        }

        if (status != EnumStreakStatus.ACTIVE && status != EnumStreakStatus.FREEZED) {
            return EVAL_NO_CHANGE;
        }

        if (streakData.getLastTestUtc() == 0) {
            return EVAL_NO_CHANGE;
        }

        // Time validation check (detects timezone swaps, geo-timezone changes, and time travel)
        if (!validateTime()) {
            return EVAL_NO_CHANGE; // SUSPENDED already set — never deduct freezes from a lying clock
        }

        long nowMs = System.currentTimeMillis();
        int todayYMD = getYYYYMMDDFromTimestamp(nowMs);
        long calendarDaysSince = calculateDaysBetween(getYYYYMMDDFromTimestamp(streakData.getLastTestUtc()), todayYMD);
        // Clamped gap: a forward jump of weeks/years is credited as if only 1 day passed.
        long daysSinceLast = effectiveDaysSince(streakData.getLastTestUtc(), nowMs);

        // ── 1st Check: Is it an incomplete day since the last test? ──
        if (daysSinceLast <= 1) {
            return EVAL_NO_CHANGE;
        }

        // ── 2nd Check: Were there enough freezes for this span? ──
        if (serverTimeVerifiedThisSession || clockCorroboratesGap(calendarDaysSince)) {
            int yesterdayYMD = addDaysToYYYYMMDD(todayYMD, -1);
            // Freeze requests are disabled on the day they're used, so a previous locked-in freeze for yesterday means all missed days were covered
            if (freezeCoveredYesterday(nowMs)) {
                return EVAL_NO_CHANGE;
            }
            long missedDays = daysSinceLast - 1;
            int freezeTotals = streakData.getFreezeCountAvailable() + (streakData.getFreezeTargetDay() > 0 ? 1 : 0);

            // Enough freezes: use them to cover the missed days and keep the streak
            if (missedDays > 0 && freezeTotals >= missedDays) {
                streakData.setFreezeCountAvailable((int) Math.min(streakData.getFreezeCountAvailable() + (streakData.getFreezeTargetDay() > 0 ? 1 : 0) - missedDays, MAX_FREEZE_COUNT));
                streakData.setFreezeTargetDay(0);
                if (streakData.getStatus() == EnumStreakStatus.FREEZED) streakData.setStatus(EnumStreakStatus.ACTIVE);
                
                // Move the last test day to yesterday (noon)
                Calendar c = getCalendarInUserTimezone();
                c.set(yesterdayYMD / 10000, (yesterdayYMD / 100) % 100 - 1, yesterdayYMD % 100, 12, 0, 0);
                c.set(Calendar.MILLISECOND, 0);
                streakData.setLastTestUtc(c.getTimeInMillis());
 
                save();
                return EVAL_FREEZE_USED; // Signal to show freeze animation
            } 
            // 💀 Streak Death!
            expireStreak();
            return EVAL_EXPIRED;
        } else {
            // Defer evaluation until server time is verified
            maybeRequestServerSync();
        }

        return EVAL_NO_CHANGE;
    }

    /**
     * Returns true when the monotonic (SystemClock.elapsedRealtime) delta corroborates that the
     * calendar gap could have elapsed in real time. The monotonic clock can't be set by the user,
     * so a wall-clock jump ahead of it can't be faked. Returns false when no monotonic
     * baseline is stored yet, so callers fall back to server verification.
     */
    private boolean clockCorroboratesGap(long calendarDaysSinceLast) {
        // With no uptime anchor nothing can be corroborated, so callers must wait for server
        // verification.
        if (streakData.getLastKnownMonotonicMs() <= 0) return false;
        long monotonicElapsedMs = SystemClock.elapsedRealtime() - streakData.getLastKnownMonotonicMs();
        // The uptime since the stored anchor must cover at least calendarDays - 1 full days. For
        // example, a test at 23:00 and now 01:00 three calendar days later needs 48 h, and 50 h
        // really elapsed, so the gap is accepted.
        return monotonicElapsedMs >= (calendarDaysSinceLast - 1) * TimeUnit.DAYS.toMillis(1);
    }

    /**
     * Move lastTestUtc forward to now, but only if the last test was at most one calendar day
     * ago and lies before now. This keeps a played day visible while the streak is locked.
     */
    private void clampLastTestToToday() {
        if (streakData.getLastTestUtc() == 0) return;
        long nowMs = System.currentTimeMillis();
        int todayYMD = getYYYYMMDDFromTimestamp(nowMs);
        int lastYMD = getYYYYMMDDFromTimestamp(streakData.getLastTestUtc());
        // The last test only moves forward to now when it was today or yesterday and is earlier
        // than now. Older or future timestamps are left alone.
        if (calculateDaysBetween(lastYMD, todayYMD) <= 1 && nowMs > streakData.getLastTestUtc()) {
            streakData.setLastTestUtc(nowMs);
            save();
        }
    }

    /** 
     * Simulates time passage by moving all timestamp fields the given number of days backwards.
     */
    public synchronized void debugTimeTravel(int daysBack) {
        // Shifting the uptime anchor by the same amount keeps the drift at zero, so validateTime
        // does not suspend the streak.
        long deltaMs = TimeUnit.DAYS.toMillis(daysBack);

        // 1. Move all stored UTC timestamps backwards
        if (streakData.getLastTestUtc() > 0)
            streakData.setLastTestUtc(streakData.getLastTestUtc() - deltaMs);
        if (streakData.getDateStartedUtc() > 0)
            streakData.setDateStartedUtc(streakData.getDateStartedUtc() - deltaMs);
        if (streakData.getLastEvaluationUtc() > 0)
            streakData.setLastEvaluationUtc(streakData.getLastEvaluationUtc() - deltaMs);
        if (streakData.getLastFreezeGrantUtc() > 0)
            streakData.setLastFreezeGrantUtc(streakData.getLastFreezeGrantUtc() - deltaMs);
        if (streakData.getLastKnownDeviceTimeUtc() > 0)
            streakData.setLastKnownDeviceTimeUtc(streakData.getLastKnownDeviceTimeUtc() - deltaMs);
        if (streakData.getLastKnownServerTimeUtc() > 0)
            streakData.setLastKnownServerTimeUtc(streakData.getLastKnownServerTimeUtc() - deltaMs);

        // Also move the monotonic counter so the clock validation does not see a drift
        if (streakData.getLastKnownMonotonicMs() > 0)
            streakData.setLastKnownMonotonicMs(streakData.getLastKnownMonotonicMs() - deltaMs);

        // 2. Adjust freezeTargetDay if it exists
        if (streakData.getFreezeTargetDay() > 0) {
            // The freeze target moves by whole calendar days so it stays aligned with the shifted
            // last test.
            int newYMD = addDaysToYYYYMMDD(streakData.getFreezeTargetDay(), -daysBack);
            streakData.setFreezeTargetDay(newYMD);
        }

        save();
    }

    /**
     * Silently re-anchors timezoneName to the device timezone — without clearing
     * freezes or streak points.
     */
    public synchronized void updateTimezoneToDevice() {
        String deviceTz = TimeZone.getDefault().getID();
        if (deviceTz.equals(streakData.getTimezoneName())) return;
        streakData.setTimezoneName(deviceTz);   // silent flip: leaves freezes & points intact
        save();
    }

    /** Returns the streak timezone, which is the current device timezone. */
    public String getStreakTimezone() {
        return TimeZone.getDefault().getID();
    }

    /** Returns the current device timezone. */
    public String getDeviceTimezone() {
        return TimeZone.getDefault().getID();
    }

    // ── Server time synchronization ───────────────────────────────────

    /**
     * Kicks off a server time check if the user has opted in and the streak is
     * neither expired nor cancelled. The request is debounced by maybeRequestServerSync().
     */
    public void requestServerTimeSync() {
        if (!hasOptedIn()) return;
        EnumStreakStatus status = streakData.getStatus();
        if (status == EnumStreakStatus.EXPIRED || status == EnumStreakStatus.CANCELLED) return;
        maybeRequestServerSync();
    }

    /** Silently hits the server health-check endpoint to sync time (debounced to once per 30s). */
    private void maybeRequestServerSync() {
        long nowMs = SystemClock.elapsedRealtime();
        // The debounce uses uptime, so wall-clock changes cannot bypass it. Requests less than 30
        // s apart are dropped.
        if (nowMs - lastSyncRequestMs < SYNC_REQUEST_DEBOUNCE_MS) return;
        lastSyncRequestMs = nowMs;

        UtilsRestClient restClient = new UtilsRestClient(AppLib.getContext());
        restClient.setOnResponseRetrievedListener((success, endpoint, result) -> {});
        restClient.healthCheck();
    }

    // Completion dialog — shown ONCE upon earning the final badge

    public boolean shouldShowCompletionDialog() {
        if (PrefManager.getInstance().isStreakCompletionDialogShown()) return false;
        // The final badge is the last one in declaration order.
        return hasBadge(EnumStreakBadge.values()[EnumStreakBadge.values().length - 1].index);
    }

    public void markCompletionDialogShown() {
        PrefManager.getInstance().setStreakCompletionDialogShown(true);
    }

    // ── Test Completion Points ───────────────────────────────────────

    /**
     * Awards flat points for every test completed.
     * Requires opt-in and an ACTIVE, FREEZED or INACTIVE streak.
     */
    public synchronized void awardTestPoints() {
        if (!hasOptedIn()) return;
        EnumStreakStatus status = streakData.getStatus();
        // Points are earned only while the streak is ACTIVE, FREEZED or INACTIVE, never while
        // SUSPENDED, EXPIRED or CANCELLED.
        if (status != EnumStreakStatus.ACTIVE
                && status != EnumStreakStatus.FREEZED
                && status != EnumStreakStatus.INACTIVE) return;

        streakData.setTotalPoints(streakData.getTotalPoints() + POINTS_PER_TEST); // 10 points
        updateBestPointsIfNeeded();
        save();
    }

    // --- Inner class for test completion result ---
    public static class StreakTestResult {
        public final boolean success;
        public final String message;
        public final boolean isStateChange;
        public final EnumStreakBadge newBadge;

        /**
         * The two-argument form marks the result as a state change with no badge.
         */
        public StreakTestResult(boolean success, String message) {
            this(success, message, true, null);
        }

        public StreakTestResult(boolean success, String message, boolean isStateChange) {
            this(success, message, isStateChange, null);
        }

        public StreakTestResult(boolean success, String message, boolean isStateChange, EnumStreakBadge newBadge) {
            this.success = success;
            this.message = message;
            this.isStateChange = isStateChange;
            this.newBadge = newBadge;
        }
    }

    // ── Timezone check ──

    /**
     * Always returns false.
     */
    public boolean isTimezoneOutdated() { return false; }
    public void scheduleNotifications() { }

}
