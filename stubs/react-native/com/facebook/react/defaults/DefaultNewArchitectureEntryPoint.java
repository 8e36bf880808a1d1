// Stand-in for the React Native host (the JVM and Robolectric cannot load React Native's native bridge).
package com.facebook.react.defaults;

/** The stand-in has no new architecture to load, so Fabric stays off. */
public final class DefaultNewArchitectureEntryPoint {

    public static boolean fabricEnabled = false;

    private DefaultNewArchitectureEntryPoint() {
    }
}
