package com.ni.TongLe

import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.velraro.ble.BleApplication

/**
 * BleApplication creates the BLE helper in onCreate, before any activity or module needs it. The React host
 * creates the modules of MainPackage when MainActivity starts.
 */
class MainApplication : BleApplication(), ReactApplication {

    private val mReactNativeHost: ReactNativeHost = object : ReactNativeHost() {
        override fun getPackages(): List<ReactPackage> = listOf(MainPackage())
    }

    override fun getReactNativeHost(): ReactNativeHost = mReactNativeHost
}
