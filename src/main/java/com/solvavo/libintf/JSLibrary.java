package com.solvavo.libintf;

/**
 * A native library that backs a JS class of its namespace: createInstance builds the Java object
 * of a new instance, and execute gets that instance as args[0].
 */
public abstract class JSLibrary implements Library {

    /**
     * @param instanceId the VM's id of the new instance, never 0
     */
    public abstract Object createInstance(Object[] args, long instanceId);
}
