// Stand-in for the React Native host (the JVM and Robolectric cannot load React Native's native bridge).
package com.facebook.react;

import android.app.Application;
import android.os.Bundle;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the React host for its activity: a React context over the application, the native modules of the
 * application's packages, initialised, with the activity current until it is destroyed.
 */
public class ReactActivityDelegate {

    private final ReactActivity mActivity;
    private final String mMainComponentName;
    private ReactApplicationContext mReactContext;

    public ReactActivityDelegate(ReactActivity activity, String mainComponentName) {
        mActivity = activity;
        mMainComponentName = mainComponentName;
    }

    public String getMainComponentName() {
        return mMainComponentName;
    }

    public void onCreate(Bundle savedInstanceState) {
        Application application = mActivity.getApplication();
        ReactApplicationContext reactContext = new ReactApplicationContext(application);
        List<NativeModule> modules = new ArrayList<>();
        for (ReactPackage reactPackage : ((ReactApplication) application).getReactNativeHost().getPackages()) {
            modules.addAll(reactPackage.createNativeModules(reactContext));
        }
        reactContext.start(modules, mActivity);
        mReactContext = reactContext;
    }

    public void onDestroy() {
        if (mReactContext != null) {
            mReactContext.destroy();
            mReactContext = null;
        }
    }
}
