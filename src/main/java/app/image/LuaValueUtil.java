/*
 * Converts recursively between script values (LuaTable, LuaNil.nil, Double) and org.json values,
 * and keeps a per-owner registry of template clones. The registry is a static WeakHashMap keyed by
 * owner, so an owner's list disappears once the owner is no longer reachable. registerClone,
 * createJsObjectClone and releaseClones all work on that one map, which is not synchronized, so
 * they belong on one thread.
 */
package app.image;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.TemplateWidget;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.WeakHashMap;

/**
 * Conversions between Java values and script values.
 */
public final class LuaValueUtil {

    /** The row clones each widget owns, released with it. */
    private static final WeakHashMap<LuaWidget, ArrayList<TemplateWidget>> CLONES =
            new WeakHashMap<>();

    private LuaValueUtil() {
    }

    /** Script numbers are doubles. */
    public static Object toLuaNumber(int value) {
        // Example: 5 becomes 5.0, the form the script side compares numbers in.
        return Double.valueOf(value);
    }

    public static void closeQuietly(Closeable closeable) {
        // A null argument is ignored and any IOException from close is swallowed, so the call
        // never throws.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * A script value as JSON: a table with keys as an object, any other table as an array, nil as
     * null.
     */
    public static Object toJson(Object value) throws JSONException {
        if (!(value instanceof LuaTable)) {
            // Values other than tables pass through unchanged; only the nil singleton becomes
            // JSONObject.NULL.
            return value == LuaNil.nil ? JSONObject.NULL : value;
        }
        final LuaTable table = (LuaTable) value;
        // A table with no keyed entries becomes an array, so an empty table gives [] rather than
        // {}. When the map has any key, only the map is converted and the list part is dropped.
        if (table.map.isEmpty()) {
            final JSONArray array = new JSONArray();
            for (Object item : table.list) {
                array.put(toJson(item));
            }
            return array;
        }
        final JSONObject object = new JSONObject();
        for (Object key : table.map.keySet()) {
            // Each key is cast to String, so a non-string key in the map throws
            // ClassCastException.
            object.put((String) key, toJson(table.map.get(key)));
        }
        return object;
    }

    /** A JSON value as a script value: numbers as Double, null as nil. */
    @SuppressWarnings("unchecked")
    public static Object fromJson(Object json) throws JSONException {
        // The table is created up front but returned only for arrays and objects; scalar values
        // return earlier.
        final LuaTable table = new LuaTable();
        if (json instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                // Elements are added in index order, so the list part keeps the JSON array's
                // order.
                table.list.add(fromJson(((JSONArray) json).get(i)));
            }
        } else if (json instanceof JSONObject) {
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext();) {
                final String key = keys.next();
                // Each member is converted first, so a JSON null reaches setTable as LuaNil.nil.
                table.setTable(key, fromJson(((JSONObject) json).get(key)));
            }
        } else if (json instanceof Number) {
            // Every JSON number becomes a Double, whole or not: 3 gives 3.0.
            return ((Number) json).doubleValue();
        } else {
            return json == JSONObject.NULL ? LuaNil.nil : json;
        }
        return table;
    }

    public static void registerClone(TemplateWidget clone, LuaWidget owner) {
        // The owner's list is created on first use. This method does not check for duplicates, so
        // the same clone registered twice appears twice.
        ArrayList<TemplateWidget> clones = CLONES.get(owner);
        if (clones == null) {
            clones = new ArrayList<>();
            CLONES.put(owner, clones);
        }
        clones.add(clone);
    }

    /** Lets go of the owner's clones whose script objects were made. */
    public static void releaseClones(LuaWidget owner, ArrayList<TemplateWidget> released) {
        ArrayList<TemplateWidget> clones = CLONES.get(owner);
        for (TemplateWidget clone : released) {
            // The flag is cleared even when the owner has no list, so every clone passed in is
            // reset whatever the registry holds.
            clone.setJsObjectCloneCreated(false);
            if (clones != null) {
                clones.remove(clone);
            }
        }
    }

    /** Makes the script object of a row's clone, once: the clone is kept with its owner. */
    public static void createJsObjectClone(TemplateWidget clone, LuaWidget owner) {
        ArrayList<TemplateWidget> clones = CLONES.get(owner);
        // The clone is registered only when it is not already in the owner's list, so repeated
        // calls for a row keep one entry, while the flag is set on every call.
        if (clones == null || !clones.contains(clone)) {
            registerClone(clone, owner);
        }
        clone.setJsObjectCloneCreated(true);
    }
}
