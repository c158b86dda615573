/*
 * Exposes the Kotlin range helpers as plain static Java calls, so callers get clamping and int
 * progressions without Kotlin extension syntax.
 */
package ranges;

import kotlin.ranges.ClosedRange;
import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;

/**
 * Static facade whose methods forward each call unchanged to the matching kotlin.ranges.RangesKt overload.
 */
public final class RangesKt {
    /**
     * The private constructor keeps the facade from being instantiated.
     */
    private RangesKt() {
    }

    public static int coerceAtLeast(int value, int minimumValue) {
        return kotlin.ranges.RangesKt.coerceAtLeast(value, minimumValue);
    }

    public static long coerceAtLeast(long value, long minimumValue) {
        return kotlin.ranges.RangesKt.coerceAtLeast(value, minimumValue);
    }

    public static int coerceAtMost(int value, int maximumValue) {
        return kotlin.ranges.RangesKt.coerceAtMost(value, maximumValue);
    }

    public static long coerceAtMost(long value, long maximumValue) {
        return kotlin.ranges.RangesKt.coerceAtMost(value, maximumValue);
    }

    /**
     * Kotlin throws IllegalArgumentException when minimumValue exceeds maximumValue; coerceIn(15,
     * 0, 10) gives 10.
     */
    public static int coerceIn(int value, int minimumValue, int maximumValue) {
        return kotlin.ranges.RangesKt.coerceIn(value, minimumValue, maximumValue);
    }

    public static long coerceIn(long value, long minimumValue, long maximumValue) {
        return kotlin.ranges.RangesKt.coerceIn(value, minimumValue, maximumValue);
    }

    /**
     * Throws IllegalArgumentException if the range is empty.
     */
    public static long coerceIn(long value, ClosedRange<Long> closedRange) {
        return kotlin.ranges.RangesKt.coerceIn(value, closedRange);
    }

    /**
     * downTo(5, 2) iterates 5, 4, 3, 2, including both ends.
     */
    public static IntProgression downTo(int from, int to) {
        return kotlin.ranges.RangesKt.downTo(from, to);
    }

    /**
     * The step must be positive, or IllegalArgumentException is thrown.
     */
    public static IntProgression step(IntProgression intProgression, int step) {
        return kotlin.ranges.RangesKt.step(intProgression, step);
    }

    /**
     * until(0, 3) excludes the end and covers 0, 1, 2.
     */
    public static IntRange until(int from, int to) {
        return kotlin.ranges.RangesKt.until(from, to);
    }
}
