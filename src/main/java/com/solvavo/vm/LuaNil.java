/*
 * Never stored in a table's map: setTable removes the key instead, and getTable returns it for
 * missing keys.
 */
package com.solvavo.vm;

/**
 * The script's nil: a missing value. There is one instance, compared by reference.
 */
public final class LuaNil {

    public static final LuaNil nil = new LuaNil();

    private LuaNil() {
    }

    @Override
    public String toString() {
        return "nil";
    }
}
