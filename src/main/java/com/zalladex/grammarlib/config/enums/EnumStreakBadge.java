package com.zalladex.grammarlib.config.enums;

/**
 * The nodes of the streak path in ascending order of their milestone days; the last one is the
 * final badge. The index is the node's bit in the badge and dino masks.
 */
public enum EnumStreakBadge {
    DAYS_1(0, 1, 0, 10, EnumDynos.COMPSO),
    DAYS_3(1, 3, 1, 20, EnumDynos.RAPTOR),
    DAYS_7(2, 7, 1, 50, EnumDynos.STEGO),
    DAYS_14(3, 14, 2, 100, EnumDynos.TRICERA),
    DAYS_30(4, 30, 2, 200, EnumDynos.ANKYLO),
    DAYS_60(5, 60, 3, 300, EnumDynos.PARASAUR),
    DAYS_100(6, 100, 3, 500, EnumDynos.BRONTO),
    DAYS_365(7, 365, 5, 1000, EnumDynos.REX);

    public final int index;
    public final int milestoneDays;
    public final int freezeReward;
    public final int bonusPoints;
    public final EnumDynos dyno;

    EnumStreakBadge(int index, int milestoneDays, int freezeReward, int bonusPoints, EnumDynos dyno) {
        this.index = index;
        this.milestoneDays = milestoneDays;
        this.freezeReward = freezeReward;
        this.bonusPoints = bonusPoints;
        this.dyno = dyno;
    }

    public static EnumStreakBadge fromIndex(int index) {
        for (EnumStreakBadge badge : values()) {
            if (badge.index == index) return badge;
        }
        return null;
    }
}
