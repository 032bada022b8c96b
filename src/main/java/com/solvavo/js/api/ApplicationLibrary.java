/*
 * The native kony.application library. execute dispatches on a method index that follows the order
 * of methodNames: the two setters store the script's callback and initialization-event tables, and
 * the getters answer the mode and the current form. fire looks a handler up by event name, first
 * among the callbacks and then among the initialization events, and runs it with no arguments. Any
 * exception is logged rather than rethrown, so a failing handler does not stop the caller.
 */
package com.solvavo.js.api;

import android.util.Log;

import com.solvavo.android.KonyMain;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

/**
 * Native library for namespace kony.application: the app's life-cycle callbacks (onforeground,
 * onbackground, onappterminate) and initialization events (postappinit), which KonyMain fires,
 * the application mode and the current form.
 */
public final class ApplicationLibrary implements Library {
    /**
     * These are doubles, and constants() hands the same values to the script, so its comparison
     * with getApplicationMode's result matches.
     */
    public static final double APPLICATION_MODE_NATIVE = 1, APPLICATION_MODE_HYBRID = 2, APPLICATION_MODE_WRAPPER = 3;
    /**
     * The array's order is the method ID: setApplicationCallbacks is 0 and getCurrentForm is 3.
     * execute's cases must stay in step with it.
     */
    private static final String[] methodNames = {"setApplicationCallbacks", "setApplicationInitializationEvents",
            "getApplicationMode", "getCurrentForm"};

    /**
     * Both tables start empty, so fire works before the script sets either one.
     */
    private LuaTable callbacks = new LuaTable();
    private LuaTable initializationEvents = new LuaTable();

    /** The script's constants that getApplicationMode is compared with. */
    public static LuaTable constants() {
        LuaTable constants = new LuaTable();
        constants.setTable("APPLICATION_MODE_NATIVE", APPLICATION_MODE_NATIVE);
        constants.setTable("APPLICATION_MODE_HYBRID", APPLICATION_MODE_HYBRID);
        constants.setTable("APPLICATION_MODE_WRAPPER", APPLICATION_MODE_WRAPPER);
        return constants;
    }

    @Override
    public Object[] execute(int methodID, Object[] params) {
        switch (methodID) {
        case 0: // setApplicationCallbacks
            // Replaces the previous table entirely rather than merging, so a handler left out of
            // the new table is dropped.
            callbacks = (LuaTable) params[0];
            return null;
        case 1: // setApplicationInitializationEvents
            initializationEvents = (LuaTable) params[0];
            return null;
        case 2: // getApplicationMode
            // Always reports the native mode.
            return new Object[] {APPLICATION_MODE_NATIVE};
        case 3: // getCurrentForm
            return new Object[] {KonyMain.getCurrentForm()};
        default:
            // An unknown ID returns null, just as the setters do.
            return null;
        }
    }

    /** Runs the callback or initialization event of that name, if the app set one. */
    public void fire(String event) {
        Object handler = callbacks.getTable(event);
        // A callbacks entry that is not a function falls through to the initialization events, so
        // a name set as a function in both tables runs only the callback.
        if (!(handler instanceof Function)) {
            handler = initializationEvents.getTable(event);
        }
        if (handler instanceof Function) {
            try {
                ((Function) handler).execute(new Object[0]);
            } catch (Exception e) {
                // The log message carries the event name, for example "onforeground failed".
                Log.e("kony.application", event + " failed", e);
            }
        }
    }

    @Override
    public String[] getMethods() {
        return methodNames;
    }

    @Override
    public String getNameSpace() {
        return "kony.application";
    }
}
