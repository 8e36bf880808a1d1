// Stand-in for the React Native host (the JVM and Robolectric cannot load React Native's native bridge).
package com.facebook.react.bridge;

/** A JavaScript function handed to a module method. */
public interface Callback {
    void invoke(Object... args);
}
