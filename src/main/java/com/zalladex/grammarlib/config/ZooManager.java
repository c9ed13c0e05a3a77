package com.zalladex.grammarlib.config;

import com.zalladex.grammarlib.config.enums.EnumDynos;

/**
 * The zoo: every NUTS_PER_ANIMAL nuts collected bring the next animal, one per dino. The nuts
 * collected so far are kept in the settings under "zoo_nuts".
 */
public class ZooManager {
    public static final int NUTS_PER_ANIMAL = 6;

    private static ZooManager instance;

    private ZooManager() {}

    public static synchronized ZooManager getInstance() {
        if (instance == null) instance = new ZooManager();
        return instance;
    }

    public boolean isZooEnabled() {
        return PrefManager.getInstance().isZooEnabled();
    }

    private int getTotalNuts() {
        return PrefManager.getInstance().getReader().getInt("zoo_nuts", 0);
    }

    public boolean areAllAnimalsCollected() {
        return getTotalNuts() >= NUTS_PER_ANIMAL * EnumDynos.values().length;
    }

    /** Nuts collected toward the next animal (0 to NUTS_PER_ANIMAL - 1). */
    public int getCollectedNuts() {
        return getTotalNuts() % NUTS_PER_ANIMAL;
    }
}
