/*
 * Offers print at method index 0; any other index does nothing, and every call returns null, which
 * a script sees as undefined.
 */
package com.solvavo.js.api;

import android.util.Log;

import com.solvavo.libintf.Library;

/**
 * Native library for namespace kony: print writes its argument to the log.
 */
public final class KonyLibrary implements Library {
    private static final String[] methodNames = {"print"};

    @Override
    public Object[] execute(int methodID, Object[] params) {
        if (methodID == 0) {
            // Only the first argument is logged: with no arguments an empty message is written,
            // and a nil argument logs as "nil" through LuaNil's toString.
            Log.i("kony.print", String.valueOf(params.length > 0 ? params[0] : ""));
        }
        return null;
    }

    @Override
    public String[] getMethods() {
        return methodNames;
    }

    @Override
    public String getNameSpace() {
        return "kony";
    }
}
