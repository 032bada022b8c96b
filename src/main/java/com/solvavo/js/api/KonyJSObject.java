/*
 * Extends LuaTable, so its map entries read as properties when a script holds the instance.
 */
package com.solvavo.js.api;

import com.solvavo.vm.LuaTable;

/**
 * The Java side of an instance of a JS class, with the VM's id of the instance; 0 means the object
 * was made inside the runtime and not through the VM.
 */
public class KonyJSObject extends LuaTable {

    public long instanceId;
}
