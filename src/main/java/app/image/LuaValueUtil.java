package app.image;

import java.io.Closeable;
import java.io.IOException;

/**
 * Conversions between Java values and script values.
 */
public final class LuaValueUtil {

    private LuaValueUtil() {
    }

    /** Script numbers are doubles. */
    public static Object toLuaNumber(int value) {
        return Double.valueOf(value);
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
