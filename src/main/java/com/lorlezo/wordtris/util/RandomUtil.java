package com.lorlezo.wordtris.util;

import java.util.Random;

public final class RandomUtil {
    /**
     * Counts draws from nextInt and the range methods, including those on a caller-supplied
     * generator; reseed resets it to zero.
     */
    public static int callCount = 0;

    private static final Random random = new Random();

    //-------------------------------------------------------------------------------------
    /**
     * Return a random number between 0 and the given bound.
     *
     * @param bound - the upper bound (exclusive)
     * @return a random number
     */
    public static int nextInt(int bound) {
        callCount++;
        return random.nextInt(bound);
    }

    //-------------------------------------------------------------------------------------

    /**
     * Return a random number between the specified bounds.
     *
     * @param lowBound  - the lower bound, included in the range of possible values
     * @param highBound - the upper bound, included in the range of possible values
     * @return a random number
     */
    public static int nextIntRange(int lowBound, int highBound) {
        return nextIntRangeFrom(random, lowBound, highBound);
    }

    //-------------------------------------------------------------------------------------

    /**
     * Return a random number between the specified bounds from the specified random number generator.
     *
     * @param lowBound  - the lower bound, included in the range of possible values
     * @param highBound - the upper bound, included in the range of possible values
     * @return a random number
     */
    public static int nextIntRangeFrom(Random r, int lowBound, int highBound) {
        callCount++;
        // The range is inclusive at both ends, so lowBound 3 and highBound 5 gives 3 + nextInt(3),
        // one of 3, 4 or 5. highBound below lowBound makes the bound zero or negative and nextInt
        // throws.
        return lowBound + r.nextInt((highBound - lowBound) + 1);
    }

    //------------------------------------------------------------------------------
    public static void reseed(long seed) {
        // Resetting the counter with the seed keeps it counting draws since the last seed.
        callCount = 0;
        random.setSeed(seed);
    }
}
