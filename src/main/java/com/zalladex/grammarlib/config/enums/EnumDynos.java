package com.zalladex.grammarlib.config.enums;

/**
 * The dinos shown on the streak path, one per milestone node.
 */
public enum EnumDynos {
    COMPSO,
    RAPTOR,
    STEGO,
    TRICERA,
    ANKYLO,
    PARASAUR,
    BRONTO,
    REX
}
