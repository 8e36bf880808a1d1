package com.ni.TongLe

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext

/**
 * The app's native modules; JS finds each one by its getName().
 */
class MainPackage : ReactPackage {

    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
        listOf(
            BleDeviceModule(reactContext),
            BleMeasuringModule(reactContext),
            LocationServiceModule(reactContext)
        )
}
