/*
 * Preferred sizes fall back to default sizes, and defaults fall back to 0L, which is the bit
 * pattern of 0.0. An implementer overriding only getDefaultHeight therefore also changes
 * getPreferredHeight.
 */
package app.image;

/**
 * A widget with a default size, each a long holding a double's bits as DimensionLookup gives it.
 * Implementers override the pair they answer to; the others fall back to it.
 */
public interface Flaggable {

    default long getPreferredHeight() {
        return getDefaultHeight();
    }

    default long getPreferredWidth() {
        return getDefaultWidth();
    }

    default long getDefaultHeight() {
        return 0L;
    }

    default long getDefaultWidth() {
        return 0L;
    }
}
