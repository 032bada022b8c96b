package com.syberix.chartwidgetjson;

/*
Holder of the Nativemanager singleton that handles multiple chart objects
 */

final class NativemanagerHolder {
    /**
     * Holder idiom: the JVM creates the instance when this class is first initialised, lazily and
     * only once.
     */
    static final Nativemanager instance = new Nativemanager((byte) 0);
}
