/*
 * Shared random numbers from one static Random; n must be positive.
 */
package com.zentefen.ToolBox;

import java.util.Random;

public class GameRandom {
    private static final Random sRandom = new Random();

    /** Uniform over 0..n-1. */
    public static int getIntRandomZeroTo(int n) {
        return sRandom.nextInt(n);
    }
}
