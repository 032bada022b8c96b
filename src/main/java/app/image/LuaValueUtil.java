package app.image;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.gx;
import com.solvavo.vm.LuaTable;

import org.json.JSONArray;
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
    private static final WeakHashMap<LuaWidget, ArrayList<gx>> CLONES = new WeakHashMap<>();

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

    public static void registerClone(gx clone, LuaWidget owner) {
        ArrayList<gx> clones = CLONES.get(owner);
        if (clones == null) {
            clones = new ArrayList<>();
            CLONES.put(owner, clones);
        }
        clones.add(clone);
    }

    /** Lets go of the owner's clones whose script objects were made. */
    public static void releaseClones(LuaWidget owner, ArrayList<gx> released) {
        ArrayList<gx> clones = CLONES.get(owner);
        for (gx clone : released) {
            clone.setJsObjectCloneCreated(false);
            if (clones != null) {
                clones.remove(clone);
            }
        }
    }

    /** Makes the script object of a row's clone, once: the clone is kept with its owner. */
    public static void createJsObjectClone(gx clone, LuaWidget owner) {
        ArrayList<gx> clones = CLONES.get(owner);
        if (clones == null || !clones.contains(clone)) {
            registerClone(clone, owner);
        }
        clone.setJsObjectCloneCreated(true);
    }

    /**
     * A script value from parsed JSON: an object gives a table's keyed part, an array its array
     * part, numbers are doubles, null is nil.
     */
    @SuppressWarnings("unchecked")
    public static Object fromJson(Object json) throws org.json.JSONException {
        if (json instanceof JSONObject) {
            LuaTable table = new LuaTable();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                table.setTable(key, fromJson(((JSONObject) json).get(key)));
            }
            return table;
        }
        if (json instanceof JSONArray) {
            LuaTable table = new LuaTable();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                table.list.add(fromJson(((JSONArray) json).get(i)));
            }
            return table;
        }
        if (json instanceof Number) {
            return ((Number) json).doubleValue();
        }
        return json == JSONObject.NULL ? null : json;
    }
}
