/*
 * HashMap wrapper with value-first setters: a missing key and a key holding null both give null
 * from objectForKey, and map() returns the live map, so changes made through it show here.
 */
package com.altero.pugpig.util;

import java.util.HashMap;

/**
 * String-keyed map of objects, used for parameters, notifications and analytics context.
 */
public class Dictionary {

    private final HashMap<String, Object> map = new HashMap<>();

    public Object objectForKey(String key) {
        return map.get(key);
    }

    public void setObject(Object value, String key) {
        map.put(key, value);
    }

    public void removeObjectForKey(String key) {
        map.remove(key);
    }

    public int count() {
        return map.size();
    }

    public HashMap<String, Object> map() {
        return map;
    }
}
