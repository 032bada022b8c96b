/*
 * execute may return null or an empty array; only element 0 of a result reaches a script.
 */
package com.solvavo.libintf;

/**
 * A native library the scripts reach under its namespace. methodID is the index into
 * getMethods().
 */
public interface Library {

    Object[] execute(int methodID, Object[] params);

    String[] getMethods();

    String getNameSpace();
}
