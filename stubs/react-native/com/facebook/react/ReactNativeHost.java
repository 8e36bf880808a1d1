// Stand-in for the React Native host (the JVM and Robolectric cannot load React Native's native bridge).
package com.facebook.react;

import java.util.List;

/** Lists the packages whose native modules the host creates when a ReactActivity starts. */
public abstract class ReactNativeHost {
    protected abstract List<ReactPackage> getPackages();
}
