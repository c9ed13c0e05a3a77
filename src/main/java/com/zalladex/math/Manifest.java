/*
 * Exposes a custom permission name as a string constant.
 */
package com.zalladex.math;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.zalladex.math.permission.C2D_MESSAGE";
    }
}
