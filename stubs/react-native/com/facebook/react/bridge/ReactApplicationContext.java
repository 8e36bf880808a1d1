// Stand-in for the React Native host (the JVM and Robolectric cannot load React Native's native bridge).
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The React context over the application: it holds the native modules, the activity that is current, and the
 * JavaScript listeners that its device events reach (see JsSide).
 */
public class ReactApplicationContext extends ContextWrapper {

    final List<NativeModule> mModules = new CopyOnWriteArrayList<>();
    final List<JsSide.Listener> mListeners = new CopyOnWriteArrayList<>();
    private volatile Activity mCurrentActivity;

    private final RCTDeviceEventEmitter mEventEmitter = (eventName, data) -> {
        for (JsSide.Listener listener : mListeners) {
            listener.onEvent(eventName, data);
        }
    };

    public ReactApplicationContext(Context base) {
        super(base);
    }

    /** Only the device event emitter is a JavaScript module here. */
    public <T> T getJSModule(Class<T> jsInterface) {
        if (jsInterface != RCTDeviceEventEmitter.class) {
            throw new IllegalArgumentException("No JavaScript module " + jsInterface.getName());
        }
        return jsInterface.cast(mEventEmitter);
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    /** Host side: initialises the modules, makes the activity current and gives JavaScript this context. */
    public void start(List<NativeModule> modules, Activity activity) {
        mModules.addAll(modules);
        for (NativeModule module : mModules) {
            module.initialize();
        }
        mCurrentActivity = activity;
        JsSide.sContext = this;
    }

    /** Host side: the activity is gone, so nothing is current, the modules are destroyed and JavaScript lets go. */
    public void destroy() {
        if (JsSide.sContext == this) {
            JsSide.sContext = null;
        }
        mCurrentActivity = null;
        for (NativeModule module : mModules) {
            module.onCatalystInstanceDestroy();
        }
    }
}
