/*
 * Unchecked, so library methods throw it without declaring it; the VM turns it into a thrown
 * script object.
 */
package com.solvavo.vm;

/**
 * An error raised to the calling script, with its numeric code and name.
 */
public class LuaError extends RuntimeException {

    public final int code;
    public final String name;

    public LuaError(int code, String name, String message) {
        super(message);
        this.code = code;
        this.name = name;
    }
}
