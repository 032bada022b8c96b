/*
 * Keeps one resolver for the latest context. It looks up a text as a string resource name in the
 * app's package and falls back to the text itself.
 */
package app.image;

import android.content.Context;

/**
 * Resolves a text the app gives: the name of a string resource gives that string, any other text
 * is itself.
 */
final class StringResolver {

    private static StringResolver instance;

    private final Context context;

    private StringResolver(Context context) {
        this.context = context;
    }

    static StringResolver getInstance(Context context) {
        // The cached instance is replaced whenever a different Context object is passed, compared
        // by identity. Only the latest context is held.
        if (instance == null || instance.context != context) {
            instance = new StringResolver(context);
        }
        return instance;
    }

    /** args[0] is the text or the resource name; null gives null. */
    Object resolve(Object[] args) {
        if (args[0] == null) {
            return null;
        }
        String text = args[0].toString();
        int id = context.getResources().getIdentifier(text, "string", context.getPackageName());
        // getIdentifier returns 0 when no string resource has that name, so a text such as "hello"
        // with no such resource comes back unchanged.
        return id != 0 ? context.getString(id) : text;
    }
}
