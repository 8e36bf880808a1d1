package com.velraro.ble

import util.ByteUtils.bytesToHex as hex
import com.ni.TongLe.App
import com.ni.TongLe.App.Companion.waitFor
import com.velraro.ble.bean.AutoTestConfig
import com.velraro.ble.bean.ClockReminderBean
import com.velraro.ble.bean.DrinkWaterReminderBean
import com.velraro.ble.bean.HandScreenBean
import com.velraro.ble.bean.NotDisturbBean
import com.velraro.ble.bean.SedentaryReminderBean
import com.velraro.ble.bean.UserBean
import com.velraro.ble.bean.WeatherBean
import com.velraro.ble.helper.BleConnectHelper
import com.velraro.ble.remote.BleCallBack
import gatt.GattInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ring.Ring
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val app = App()
    private val ring = Ring("C0:11:22:33:44:55", "CSS R9")
    private var before = 0

    private fun connect(): BleConnectHelper {
        app.call("BleDeviceModule", "connectDevice", ring.address)
        waitFor("battery notifications", 15) { GattInfo.BATTERY_LEVEL_CHARACTERISTIC in ring.notifying }
        before = commands().size
        return BleApplication.bleConnectHelper!!
    }

    private fun commands() = ring.writesTo(GattInfo.COMMAND_CHARACTERISTIC)

    /** The command frames written since connecting, in hex; a resend of the same frame counts once. */
    private fun frames() = commands().drop(before).map { hex(it) }.distinct()


    @Test
    fun queuedSettingsWriteTheirFramesAndEachCompletesBeforeTheNext() {
        val h = connect()
        val t0 = System.currentTimeMillis() / 1000
        h.setDeviceTime()
        h.setHourAndSystem(1)
        h.setLanguage(2)
        h.setTemperatureSystem(1)
        h.setUserInfo(UserBean(1, 175, 70, 1990, 5, 20))
        h.getUserInfo()
        h.setAutoHeart(30)
        h.setSedentaryReminder(SedentaryReminderBean(1, 9, 0, 18, 0, 60, 12, 0, 14, 0, 100))
        h.setWeather(WeatherBean(1, -5, -8, 2, 2, 0, 6, 3, 1, 9))
        h.setFindPhone(1)
        h.setBleTakePicEnable(1)
        h.setEcgTestEnable(1)
        h.setFirmwareLogEnable(1)
        h.setFirmwareAudioBtEnable(1)
        h.setSystemCmd(3)
        h.setHRSCmd(1)
        h.setSportCmd(4, 1)
        h.notifyUploadFeatureOnOffStatus(0x01020304)
        h.notifyFirmwareUploadDataCmd(2)
        h.getHandleTestResult(1)
        h.unbind()
        h.setTemperatureSystem(0) // written only once unbind has been acknowledged
        waitFor("the last frame", 15) { frames().lastOrNull() == "1400" }
        val t1 = System.currentTimeMillis() / 1000

        // The time frames carry the clock in seconds (4 bytes), device time also the zone offset in hours as a float.
        fun stamped(f: String, at: Int): String {
            assertTrue(f, f.substring(at, at + 8).toLong(16) in t0..t1)
            return f.replaceRange(at, at + 8, "<now>")
        }
        val zone = "%08x".format(java.lang.Float.floatToIntBits(TimeZone.getDefault().getOffset(t0 * 1000) / 3600000f))
        val sent = frames().map { if (it.startsWith("05")) stamped(it, 2) else if (it.startsWith("1a")) stamped(it, 6) else it }
        assertEquals(listOf("05<now>$zone", "0701", "0902", "1401", "180001af004607c60514", "1801", "06001e",
            "0c01090012003c0c000e000064", "0a01fbf80202000603010900000000", "0b01", "1101", "1201", "8101", "1601",
            "1b03", "1c01", "1a0104<now>", "1701020304", "1e02", "190105", "10", "1400"), sent)
    }

    @Test
    fun settingsOnTheirOwnThreadsWriteTheirFramesAndStopOnceAcknowledged() {
        val h = connect()
        val calls = listOf<Pair<String, () -> Unit>>(
            "1d0101001e" to { h.setAutoTestConfig(AutoTestConfig(1, 1, 30)) },
            "0f011600071e" to { h.setNotDisturbMode(NotDisturbBean(1, 22, 0, 7, 30)) },
            "0d01080014005a0c000d00" to { h.setDrinkWaterReminder(DrinkWaterReminderBean(1, 8, 0, 20, 0, 90, 12, 0, 13, 0)) },
            "0e0201071e7c000000" to { h.setClockReminder(ClockReminderBean(2, 1, 7, 30, 0, 1, 1, 1, 1, 1, 0, 0)) },
            "130108001600" to { h.setHandScreenConfig(HandScreenBean(1, 8, 0, 22, 0)) },
            "190101" to { h.setHandleTest(1, 1) },
        )
        for ((frame, call) in calls) {
            call()
            waitFor(frame) { frame in frames() }
        }
        assertEquals(calls.map { it.first }, frames())
        // A setting still waiting for its acknowledgement writes its frame again every 200 ms.
        val count = ring.writes.size
        Thread.sleep(600)
        assertEquals(count, ring.writes.size)
    }

    @Test
    fun switchToBootWritesTheBootCharacteristicAndReportsTrue() {
        val h = connect()
        val got = ArrayList<Boolean>()
        h.switchToBoot(object : BleCallBack<Boolean> {
            override fun result(t: Boolean) {
                got.add(t)
            }
        })
        waitFor("the boot result") { got.isNotEmpty() }
        assertEquals(listOf(true), got.distinct())
        assertEquals(listOf(""), ring.writesTo(GattInfo.DFU_OTA_CHARACTERISTIC).map { hex(it) }.distinct())
    }

    @Test
    fun onDestroyDropsTheLinkAndTellsTheListener() {
        val h = connect()
        h.onDestroy()
        waitFor("the disconnection") { app.payloads("onDisconnected").isNotEmpty() }
        assertFalse(h.isConnected())
        assertEquals(listOf("success"), app.payloads("onDisconnected").distinct())
    }
}
