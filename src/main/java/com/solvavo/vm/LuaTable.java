/*
 * Both parts are public and used directly; getTable and setTable cover only the keyed part.
 */
package com.solvavo.vm;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A script table: the array part in <code>list</code> (index 1 is element 0) and the keyed part in
 * <code>map</code>. A missing key reads as LuaNil.nil, never null.
 */
public class LuaTable implements Serializable {

    /**
     * Raw Vector; unlike map it may hold LuaNil.nil entries, as script arrays with holes put here.
     */
    @SuppressWarnings("rawtypes")
    public Vector list;
    /**
     * Hashtable rejects null keys and values, which is why setTable removes a key rather than
     * storing null.
     */
    @SuppressWarnings("rawtypes")
    public Hashtable map;

    public LuaTable() {
        this(0, 0);
    }

    /**
     * @param listSize capacity of the array part
     * @param mapSize capacity of the keyed part
     */
    @SuppressWarnings("rawtypes")
    public LuaTable(int listSize, int mapSize) {
        list = new Vector(listSize);
        map = new Hashtable(Math.max(mapSize, 1));
    }

    /**
     * Looks only in map, so a numeric key never reaches the list part.
     */
    public Object getTable(Object key) {
        Object value = map.get(key);
        return value != null ? value : LuaNil.nil;
    }

    /**
     * Storing null or LuaNil.nil removes the key, as assigning nil does in a script.
     */
    @SuppressWarnings("unchecked")
    public void setTable(Object key, Object value) {
        if (value == null || value == LuaNil.nil) {
            map.remove(key);
        } else {
            map.put(key, value);
        }
    }
}
