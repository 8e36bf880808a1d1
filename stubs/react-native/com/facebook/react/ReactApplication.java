// Stand-in for the React Native host (the JVM and Robolectric cannot load React Native's native bridge).
package com.facebook.react;

/** The application that owns the React host. */
public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}
