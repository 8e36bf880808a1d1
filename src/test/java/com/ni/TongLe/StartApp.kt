package com.ni.TongLe

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import com.facebook.react.bridge.JsSide
import gatt.GattInfo
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ring.Ring

/**
 * Starts the app under Robolectric (MainApplication and MainActivity from the manifest), plays the JavaScript side
 * through the stand-in host and prints each event the modules emit:  mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val app = shadowOf(activity.application)
        app.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT)
        val names = mutableSetOf<String>()
        JsSide.addListener { name, payload -> println("event $name $payload").also { names += name } }

        // JS starts the location service; Android runs the service it asked for, and a GPS fix comes in.
        JsSide.call("LocationServiceManager", "startLocationService")
        Robolectric.buildService(LocationForegroundService::class.java, app.nextStartedService).create().startCommand(0, 1)
        val fix = Location(LocationManager.GPS_PROVIDER).apply { latitude = 31.23; longitude = 121.47 }
        shadowOf(activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(fix)
        shadowOf(Looper.getMainLooper()).idle()
        JsSide.call("LocationServiceManager", "stopLocationService")

        // A ring advertises; JS scans, connects to it, and the ring reports its battery level.
        val ring = Ring("C0:11:22:33:44:55", "CSS R9")
        ring.advertise()
        JsSide.call("BleDeviceModule", "startScanDevices", 3000)
        JsSide.call("BleDeviceModule", "connectDevice", ring.address)
        App.waitFor("battery notifications", 10) { GattInfo.BATTERY_LEVEL_CHARACTERISTIC in ring.notifying }
        ring.send(GattInfo.BATTERY_LEVEL_CHARACTERISTIC, byteArrayOf(85))
        App.waitFor("the battery level") { "onBatteryChange" in names }
    }
}
