// Stand-in for the React Native host (the JVM and Robolectric cannot load React Native's native bridge).
package com.facebook.react.modules.core;

public final class DeviceEventManagerModule {

    private DeviceEventManagerModule() {
    }

    /** The JavaScript module that receives device events; ReactApplicationContext.getJSModule hands it out. */
    public interface RCTDeviceEventEmitter {
        void emit(String eventName, Object data);
    }
}
