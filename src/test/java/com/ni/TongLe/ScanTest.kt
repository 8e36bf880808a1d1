package com.ni.TongLe

import android.Manifest.permission.BLUETOOTH_ADVERTISE
import android.Manifest.permission.BLUETOOTH_CONNECT
import android.Manifest.permission.BLUETOOTH_SCAN
import android.bluetooth.BluetoothManager
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ring.Ring
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ScanTest {

    private fun scans(app: App) =
        shadowOf(app.application.getSystemService(BluetoothManager::class.java).adapter.bluetoothLeScanner).activeScans

    @Test
    fun scanReportsEachRingOnceUntilTheNextScanAndStopsInTime() {
        val app = App()
        val r9 = Ring("C0:11:22:33:44:55", "CSS R9")
        Ring("C0:11:22:33:44:66", null).advertise()
        r9.advertise()
        r9.advertise(-70)
        val found = listOf(
            "{\"mac\":\"C0:11:22:33:44:55\",\"name\":\"Strongler Smart Ring\",\"uuid\":\"\"}",
            "{\"mac\":\"C0:11:22:33:44:66\",\"name\":\"null\",\"uuid\":\"\"}"
        )
        val looper = shadowOf(Looper.getMainLooper())
        app.call("BleDeviceModule", "startScanDevices", 3000)
        assertEquals(found, app.payloads("BLEDeviceDiscovered").map { it as String }.sorted())
        app.call("BleDeviceModule", "startScanDevices", 3000)
        assertEquals((found + found).sorted(), app.payloads("BLEDeviceDiscovered").map { it as String }.sorted())
        looper.idleFor(Duration.ofMillis(2999))
        assertEquals(1, scans(app).size)
        looper.idleFor(Duration.ofMillis(1))
        assertEquals(0, scans(app).size)
        app.call("BleDeviceModule", "startScanDevices", 3000)
        app.call("BleDeviceModule", "stopScanDevices")
        assertEquals(0, scans(app).size)
    }

    @Test
    fun scanWithoutPermissionsAsksTheActivity() {
        val app = App(grant = false)
        app.call("BleDeviceModule", "startScanDevices", 3000)
        assertEquals(0, scans(app).size)
        val request = shadowOf(app.activity).lastRequestedPermission
        assertEquals(listOf(BLUETOOTH_SCAN, BLUETOOTH_ADVERTISE, BLUETOOTH_CONNECT), request.requestedPermissions.toList())
    }

    @Test
    fun openBluetoothSettingsStartsTheSettingsScreenAsANewTask() {
        val app = App()
        app.call("BleDeviceModule", "openBluetoothSettings")
        val intent = shadowOf(app.application).nextStartedActivity
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, intent.action)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK)
    }
}
