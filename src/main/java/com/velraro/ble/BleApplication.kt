/*
 * Creates the shared BleConnectHelper when the app starts and keeps it in a companion field, which
 * is null before onCreate.
 */
package com.velraro.ble

import android.app.Application
import com.velraro.ble.helper.BleConnectHelper

/**
 * SDK的Application：启动时创建唯一的 BleConnectHelper
 */
open class BleApplication : Application() {

    companion object {
        var bleConnectHelper: BleConnectHelper? = null
    }

    override fun onCreate() {
        super.onCreate()
        bleConnectHelper = BleConnectHelper(this)
    }
}
