/*
 * Three getters, whose sizes are long-encoded doubles to be decoded with Double.longBitsToDouble.
 */
package app.image;

/**
 * The list's default size, as DimensionLookup gives it, and whether it wraps its height.
 */
interface PullEventSource {

    long getSegUIWidth();

    long getSegUIHeight();

    boolean isWrapHeight();
}
