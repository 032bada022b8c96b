/*
 * Keeps a fixed table of named default sizes, filled once in a static block, and answers lookups
 * by name with the raw bits of the stored double.
 */
package app.image;

import java.util.Hashtable;

/**
 * Default widget sizes by name. A size is returned as a long holding the bits of a double
 * (Double.doubleToLongBits); an unknown name gives the bits of 0.
 */
public final class DimensionLookup {

    /**
     * Hashtable rejects null keys, so looking up a null name throws NullPointerException instead
     * of giving the bits of 0.
     */
    private static final Hashtable<String, Double> SIZES = new Hashtable<>();

    static {
        SIZES.put("ChartHeight", 400d);
        SIZES.put("ChartWidth", 480d);
        SIZES.put("TabHeight", 48d);
        SIZES.put("TabWidth", 480d);
        SIZES.put("TextBoxHeight", 48d);
        SIZES.put("TextAreaHeight", 144d);
        SIZES.put("TextAreaWidth", 480d);
        SIZES.put("SegUIHeight", 400d);
        SIZES.put("SegUIWidth", 480d);
    }

    private DimensionLookup() {
    }

    public static long lookup(String key) {
        Double size = SIZES.get(key);
        // Example: lookup("TabHeight") finds 48.0 and returns Double.doubleToLongBits(48.0). A
        // caller gets 48.0 back with Double.longBitsToDouble, and an unknown name decodes to 0.0.
        return Double.doubleToLongBits(size != null ? size : 0d);
    }
}
