package com.ni.TongLe

import com.ni.TongLe.App.Companion.waitFor
import gatt.GattInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ring.Ring

@RunWith(RobolectricTestRunner::class)
class ConnectTest {

    @Test
    fun connectSetsTimeAndHourSystemAndReportsBattery() {
        val app = App()
        val ring = Ring("C0:11:22:33:44:55", "CSS R9")
        app.call("BleDeviceModule", "connectDevice", ring.address)
        waitFor("services") { app.payloads("discoveredServices").isNotEmpty() }
        assertEquals(listOf("{\"mac\":\"C0:11:22:33:44:55\",\"name\":\"Strongler Smart Ring\",\"uuid\":\"\"}"),
            app.payloads("onConnectSuccess"))
        waitFor("time and hour frames") { ring.writesTo(GattInfo.SEDENTARY_MEASUREMENT_CHARACTERISTIC).size >= 2 }
        val frames = ring.writesTo(GattInfo.SEDENTARY_MEASUREMENT_CHARACTERISTIC)
        assertEquals(listOf(0x05, 0x07), frames.take(2).map { it[0].toInt() })
        assertEquals(9, frames[0].size)
        waitFor("battery notifications") { GattInfo.BATTERY_LEVEL_CHARACTERISTIC in ring.notifying }
        ring.send(GattInfo.BATTERY_LEVEL_CHARACTERISTIC, byteArrayOf(85))
        waitFor("battery") { app.payloads("onBatteryChange").isNotEmpty() }
        assertEquals(listOf("85"), app.payloads("onBatteryChange"))
    }
}
