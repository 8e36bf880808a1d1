// Stand-in for the React Native host (the JVM and Robolectric cannot load React Native's native bridge).
package com.facebook.react.bridge;

import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;

/** A JavaScript object built on the native side; it prints as JSON, keys in the order they were put. */
public class WritableMap {

    private final Map<String, Object> mValues = new LinkedHashMap<>();

    public void putDouble(String key, double value) {
        mValues.put(key, value);
    }

    @Override
    public String toString() {
        return new Gson().toJson(mValues);
    }
}
