/*
 * Connects to a simulated ring from JavaScript's side and checks what JS sees: the connect event,
 * the first command frames, battery notifications, and disconnect events after a local disconnect
 * or a dropped link. It also checks the failure event when the ring refuses the connection.
 */
package com.ni.TongLe

import com.ni.TongLe.App.Companion.waitFor
import com.velraro.ble.BleApplication
import gatt.GattInfo
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ring.Ring
import java.nio.ByteBuffer
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class ConnectTest {

    private val app = App()
    private val ring = Ring("C0:11:22:33:44:55", "CSS R9")

    /**
     * Waits for the named event, so a refused attempt can wait for onConnectFailed instead.
     */
    private fun connect(event: String = "onConnectSuccess") {
        app.call("BleDeviceModule", "connectDevice", ring.address)
        waitFor(event) { app.payloads(event).isNotEmpty() }
    }

    @Test
    fun connectSetsTimeAndHourSystemReportsBatteryAndRunsLaterCommands() {
        val zone = TimeZone.getDefault()
        // The +5:30 offset of Kolkata turns into 5.5 in the time frame, which checks fractional
        // hours.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"))
        try {
            val start = System.currentTimeMillis() / 1000
            connect()
            // The name JS receives differs from the CSS R9 that Ring was built with.
            assertEquals(listOf("{\"mac\":\"C0:11:22:33:44:55\",\"name\":\"Strongler Smart Ring\",\"uuid\":\"\"}"),
                app.payloads("onConnectSuccess"))
            // Queued after the connect commands; seeing its frame [9, 1] written shows that the
            // queue keeps running.
            BleApplication.bleConnectHelper!!.setLanguage(1)
            val frames = { ring.writesTo(GattInfo.COMMAND_CHARACTERISTIC) }
            waitFor("later command") { frames().any { it.contentEquals(byteArrayOf(9, 1)) } }
            assertEquals(listOf("success"), app.payloads("discoveredServices"))
            // The first command frame is the time: 9 bytes, made of 5, then big-endian epoch
            // seconds, then a float hour offset.
            val time = ByteBuffer.wrap(frames()[0])
            assertEquals(listOf(9, 5), listOf(time.limit(), time.get().toInt()))
            assertTrue(time.int.toLong() in start..System.currentTimeMillis() / 1000)
            assertEquals(5.5f, time.float)
            // The first frame not starting with 5 must be [7, 0], written before the frame from
            // setLanguage.
            assertArrayEquals(byteArrayOf(7, 0), frames().first { it[0] != 5.toByte() })
        } finally {
            TimeZone.setDefault(zone)
        }
        // Battery notifications are already on after connect, with no call from JS.
        assertTrue(GattInfo.BATTERY_LEVEL_CHARACTERISTIC in ring.notifying)
        ring.send(GattInfo.BATTERY_LEVEL_CHARACTERISTIC, byteArrayOf(85))
        waitFor("battery") { app.payloads("onBatteryChange").isNotEmpty() }
        // One byte of 85 reaches JS as the string "85".
        assertEquals(listOf("85"), app.payloads("onBatteryChange"))
    }

    @Test
    fun disconnectReachesJs() {
        connect()
        app.call("BleDeviceModule", "disConnectDevice")
        waitFor("onDisconnected") { app.payloads("onDisconnected").isNotEmpty() }
        assertEquals(listOf("success"), app.payloads("onDisconnected"))
    }

    @Test
    fun refusedConnectionFailsAndAnErrorDropDisconnects() {
        ring.refuseConnection = true
        connect("onConnectFailed")
        assertEquals(listOf("success"), app.payloads("onConnectFailed"))
        ring.refuseConnection = false
        connect()
        // A drop from the ring's side must give the same onDisconnected as a local disconnect.
        ring.drop()
        waitFor("onDisconnected") { app.payloads("onDisconnected").isNotEmpty() }
        assertEquals(listOf("success"), app.payloads("onDisconnected"))
    }
}
