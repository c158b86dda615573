/*
 * Supplies two long time readings, one monotonic and one wall-clock.
 */
package device;

public interface ClockSource {
    long getMonotonicTime();

    long getWallTime();
}
