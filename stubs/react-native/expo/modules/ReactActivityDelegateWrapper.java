// Stand-in for the Expo host (the JVM and Robolectric cannot load React Native's native bridge).
package expo.modules;

import android.os.Bundle;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;

/** Hands the activity's lifecycle on to the delegate it wraps. */
public class ReactActivityDelegateWrapper extends ReactActivityDelegate {

    private final ReactActivityDelegate mDelegate;

    public ReactActivityDelegateWrapper(ReactActivity activity, boolean isNewArchitectureEnabled,
                                        ReactActivityDelegate delegate) {
        super(activity, delegate.getMainComponentName());
        mDelegate = delegate;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mDelegate.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        mDelegate.onDestroy();
    }
}
