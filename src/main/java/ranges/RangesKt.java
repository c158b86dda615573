package ranges;

/**
 * Static facade whose methods forward each call unchanged to the matching RangeUtils overload.
 */
public final class RangesKt extends RangeUtils {
    /**
     * Private so the facade cannot be instantiated.
     */
    private RangesKt() {
    }

    public static int coerceAtLeast(int value, int minimumValue) {
        return RangeUtils.coerceAtLeast(value, minimumValue);
    }

    public static long coerceAtLeast(long value, long minimumValue) {
        return RangeUtils.coerceAtLeast(value, minimumValue);
    }

    public static int coerceAtMost(int value, int maximumValue) {
        return RangeUtils.coerceAtMost(value, maximumValue);
    }

    public static long coerceAtMost(long value, long maximumValue) {
        return RangeUtils.coerceAtMost(value, maximumValue);
    }

    public static int coerceIn(int value, int minimumValue, int maximumValue) {
        return RangeUtils.coerceIn(value, minimumValue, maximumValue);
    }

    public static long coerceIn(long value, long minimumValue, long maximumValue) {
        return RangeUtils.coerceIn(value, minimumValue, maximumValue);
    }

    /**
     * The ClosedRange form is offered only for long values.
     */
    public static long coerceIn(long value, ClosedRange<Long> closedRange) {
        return RangeUtils.coerceIn(value, closedRange);
    }

    public static IntProgression downTo(int from, int to) {
        return RangeUtils.downTo(from, to);
    }

    public static IntProgression step(IntProgression intProgression, int step) {
        return RangeUtils.step(intProgression, step);
    }

    public static IntRange until(int from, int to) {
        return RangeUtils.until(from, to);
    }
}
