/*
 * The native kony.ds library, which stores script values in a private SharedPreferences file named
 * kony.ds. save wraps the value's JSON form in a one-element array, so any JSON value, even a bare
 * string or number, makes a valid document. read unwraps element 0 and converts it back, returning
 * nil for a key that is absent.
 */
package com.solvavo.js.api;

import android.content.Context;
import android.content.SharedPreferences;

import app.image.LuaValueUtil;

import com.solvavo.android.KonyMain;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaNil;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Native library for namespace kony.ds: save(value, key), read(key) and remove(key), kept as JSON
 * in the app's preferences. A key never saved reads as nil.
 */
public final class DataStoreLibrary implements Library {
    private static final String[] methodNames = {"save", "read", "remove"};

    @Override
    public Object[] execute(int methodID, Object[] params) {
        final SharedPreferences store = KonyMain.getAppContext().getSharedPreferences("kony.ds", Context.MODE_PRIVATE);
        try {
            switch (methodID) {
            case 0: // save
                // The parameters come value first, key second. apply writes to disk in the
                // background, but a read that follows at once sees the new value from memory.
                store.edit().putString((String) params[1], new JSONArray().put(LuaValueUtil.toJson(params[0])).toString()).apply();
                return null;
            case 1: // read
                String saved = store.getString((String) params[0], null);
                // The key's absence is tested first, so a missing key gives LuaNil.nil without any
                // JSON parsing.
                return new Object[] {saved == null ? LuaNil.nil : LuaValueUtil.fromJson(new JSONArray(saved).get(0))};
            case 2: // remove
                store.edit().remove((String) params[0]).apply();
                return null;
            default:
                return null;
            }
        } catch (JSONException e) {
            // A stored string that is not the expected JSON array surfaces as an
            // IllegalStateException, since execute here declares no checked exceptions.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String[] getMethods() {
        return methodNames;
    }

    @Override
    public String getNameSpace() {
        return "kony.ds";
    }
}
