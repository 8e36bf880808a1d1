/*
 * Checks BleMeasuringModule from JavaScript's side against a simulated ring, then checks decoding
 * by handing notification frames straight to the helper. The module tests cover report frames
 * becoming JSON events, the callback and list clearing of syncAllData, exact command frames, and
 * Bluetooth broadcasts. The decoding tests cover byte order, signedness, multi-packet step records
 * and the grouping of sleep details by night.
 */
package com.ni.TongLe

import util.ByteUtils.bytesToHex as hex
import com.ni.TongLe.App.Companion.into
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.os.Looper
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.JsSide
import com.ni.TongLe.App.Companion.waitFor
import com.velraro.ble.BleApplication
import com.velraro.ble.bean.AutoBloodPressureBean
import com.velraro.ble.bean.AutoTestConfig
import com.velraro.ble.bean.BodyTemperatureBean
import com.velraro.ble.bean.SegmentStepBean
import com.velraro.ble.bean.SleepBean
import com.velraro.ble.bean.SleepDetailBean
import com.velraro.ble.bean.TotalStepBean
import gatt.GattInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ring.Ring
import java.time.LocalDate
import java.time.ZoneId
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class MeasuringTest {

    private val m = "BleMeasuringModule"
    private val cmd = GattInfo.COMMAND_CHARACTERISTIC

    /** Bytes from hex text; spaces are ignored. */
    private fun h(hex: String) = hex.replace(" ", "").chunked(2).map { it.toInt(16).toByte() }.toByteArray()


    private fun connected(): Pair<App, Ring> {
        val app = App()
        val ring = Ring("C0:11:22:33:44:55", "CSS R9")
        app.connect(ring)
        return app to ring
    }

    @Test
    fun syncAutoDataSendsEachFrameToJsAndSyncAllDataEmptiesTheLists() {
        val app = App()
        var calls = 0
        // Before connecting, syncAllData must not call back.
        app.call(m, "syncAllData", Callback { calls++ })
        assertEquals(0, calls)
        val ring = Ring("C0:11:22:33:44:55", "CSS R9")
        app.connect(ring)
        app.call(m, "syncAutoData")
        // Notifications on the sleep characteristic mark the listeners of syncAutoData as in
        // place; this may take up to 12 s.
        waitFor("the sleep listener", 12) { GattInfo.SLEEP_INFO_CHAR in ring.notifying }
        // Count 2, latest time 0x698AB3F0 = 1770697712, interval 5 minutes, then rates 0x48 = 72
        // and 0x4B = 75, the second one 300 s earlier.
        ring.send(GattInfo.AUTO_HEART_CHAR, h("02 698AB3F0 0005 48 4B"))
        waitFor("heart") { app.payloads("onSyncHeartRate").isNotEmpty() }
        assertEquals(listOf("[{\"heartRate\":72,\"time\":1770697712},{\"heartRate\":75,\"time\":1770697412}]"),
            app.payloads("onSyncHeartRate"))
        // Packets 01 and 02 of count 02, each one day: distance 0x3E8 = 1000, date, calories 0x32
        // = 50, steps 0x5DC = 1500.
        ring.send(GattInfo.TOTAL_STEPS_MEASUREMENT, h("01 02 000003E8 698AB3F0 00000032 000005DC"))
        ring.send(GattInfo.TOTAL_STEPS_MEASUREMENT, h("02 02 00000BB8 698A6D80 00000096 00001388"))
        waitFor("steps") { app.payloads("onUpdateStep").size >= 2 }
        assertEquals(listOf("{\"distance\":1000,\"calories\":50,\"step\":1500,\"date\":1770697712}",
            "{\"distance\":3000,\"calories\":150,\"step\":5000,\"date\":1770679680}"), app.payloads("onUpdateStep"))
        // Config frame on the segment-steps characteristic: 0F, type 03, enable 01, interval
        // 0x0005.
        ring.send(GattInfo.SEGMENT_STEPS_MEASUREMENT, h("0F 03 01 0005"))
        waitFor("auto config") { app.payloads("onGetAutoConfig").isNotEmpty() }
        assertEquals(listOf("[{\"enable\":1,\"interval\":5,\"type\":3}]"), app.payloads("onGetAutoConfig"))
        val module = JsSide.module(m) as BleMeasuringModule
        assertEquals(2, module.heartList.size)
        // Now connected and holding data, syncAllData calls back once and empties both lists.
        app.call(m, "syncAllData", Callback { calls++ })
        assertEquals(1, calls)
        assertEquals(0, module.heartList.size + module.stepList.size)
    }

    @Test
    fun manualHeartRateWritesTheHandleTestCommandsAndTheResultReachesJs() {
        val (app, ring) = connected()
        // The frames differ only in the last byte: 01 for start, 05 for measuring, 00 for stop.
        for ((method, frame) in listOf("startHeartRate" to "190001", "measuringHeartRate" to "190005",
            "stopHeartRate" to "190000")) {
            app.call(m, method)
            waitFor(method) { ring.writesTo(cmd).any { hex(it) == frame } }
        }
        assertEquals(listOf("190001", "190005", "190000"),
            ring.writesTo(cmd).map(::hex).filter { it.startsWith("19") }.distinct())
        app.call(m, "syncAutoData")
        // The result comes on the segment-steps characteristic, so its notifications must be on
        // first.
        waitFor("the handle-test listener") { GattInfo.SEGMENT_STEPS_MEASUREMENT in ring.notifying }
        // 0A, type 00, status 01, rate 0x48 = 72, extra 00, then the time; JS gets the status as
        // result.
        ring.send(GattInfo.SEGMENT_STEPS_MEASUREMENT, h("0A 00 01 48 00 698AB3F0"))
        waitFor("result") { app.payloads("onMeasureHeartRate").isNotEmpty() }
        assertEquals(listOf("{\"heartRate\":72,\"time\":1770697712,\"result\":1}"), app.payloads("onMeasureHeartRate"))
    }

    @Test
    fun ringSettingsWriteTheirFramesOneAfterAnother() {
        val (app, ring) = connected()
        val before = System.currentTimeMillis() / 1000
        // For example, setUserInfo gives sex 01, height 0xAA = 170, two-byte weight 0x0041 = 65
        // and year 0x07C6 = 1990, month 05 and day 0x14 = 20; the 300 in setAutoMeasureConfig is
        // 0x012C.
        val calls = listOf(
            listOf("setUserInfo", 1, 170, 65, 1990, 5, 20) to "180001aa004107c60514",
            listOf("setDeviceSportType", 2, 1, 0) to "1a0102",
            listOf("setAutoMeasureConfig", 1, 1, 300) to "1d0101012c",
            listOf("getAutoMeasureConfigType") to "1d8f000000",
            listOf("getSleepLastData") to "1e01",
            listOf("getStepLastData") to "1e02",
        )
        for ((args, frame) in calls) {
            app.call(m, args[0] as String, *args.drop(1).toTypedArray())
            waitFor(args[0] as String) { ring.writesTo(cmd).any { hex(it).startsWith(frame) } }
        }
        // Keeps only the frames of these commands, not those written on connect; distinct() folds
        // repeats.
        val frames = ring.writesTo(cmd).map(::hex).filter { it.take(2) in setOf("18", "1a", "1d", "1e") }.distinct()
        assertEquals(calls.map { it.second }, frames.map { if (it.startsWith("1a")) it.take(6) else it })
        val sport = frames[1]
        // 7 bytes: 1a 01 02, then epoch seconds within 5 s of the start of the calls; the
        // comparison above used only those first 3 bytes.
        assertEquals(14, sport.length)
        assertTrue(sport.drop(6).toLong(16) - before in 0..5)
    }

    @Test
    fun bluetoothSwitchedOnOrOffReachesJs() {
        val app = App()
        for (state in listOf(BluetoothAdapter.STATE_ON, BluetoothAdapter.STATE_OFF)) {
            // ON then OFF, sent as system broadcasts, must become two isOn events, in order.
            app.application.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state))
        }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("{\"isOn\":true}", "{\"isOn\":false}"), app.payloads("onBluetoothChangeState"))
    }

    // Decoding rules: with no link the sync calls only register their callbacks, and each frame goes to
    // dispatchNotification as the GATT callback hands it on.

    private val helper get() = BleApplication.bleConnectHelper!!


    /**
     * Idles the command looper so that queued sync calls have registered their callbacks, then
     * feeds each frame and idles the main looper, where results arrive.
     */
    private fun frames(uuid: UUID, vararg hex: String) {
        shadowOf(helper.commandHandler.looper).idle()
        for (frame in hex) helper.dispatchNotification(uuid, h(frame))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun numbersAreBigEndianAndBytesUnsigned() {
        val pressure = ArrayList<List<AutoBloodPressureBean>>()
        val segments = ArrayList<List<SegmentStepBean>>()
        val temps = ArrayList<List<BodyTemperatureBean>>()
        val configs = ArrayList<List<AutoTestConfig>>()
        helper.syncAutoBloodPressureData(into(pressure))
        helper.syncSegmentStepData(into(segments))
        helper.syncBodyTemperatureData(into(temps))
        helper.listenAutoTestConfig(into(configs))
        // Time 1770697712, interval 0x000A = 10 minutes, pairs 5A 8C = 90/140 and 50 FA = 80/250,
        // the second pair 600 s earlier; 0x8C and 0xFA are read unsigned.
        frames(GattInfo.BLOOD_PRESSURE_CHAR, "02 698AB3F0 000A 5A8C 50FA")
        assertEquals(listOf(listOf(AutoBloodPressureBean(90, 140, 1770697712), AutoBloodPressureBean(80, 250, 1770697112))),
            pressure)
        // Start 1770697712 plus 0x0E10 = 3600 s gives end 1770701312; steps 0x9C40 = 40000,
        // calories 0xC8 = 200.
        frames(GattInfo.SEGMENT_STEPS_MEASUREMENT, "01 01 01 698AB3F0 00000E10 00009C40 000000C8")
        assertEquals(listOf(listOf(SegmentStepBean(40000, 200, 1770697712, 1770701312))), segments)
        // 0x016F = 367 tenths gives 36.7; 0xFF9C reads as signed -100, giving -10.
        frames(GattInfo.NOTIFY_UPLOAD_CHARACTERISTIC, "0E 02 016F 698AB3F0 FF9C 698AB3F0")
        assertEquals(listOf(listOf(BodyTemperatureBean(36.7f, 1770697712), BodyTemperatureBean(-10f, 1770697712))), temps)
        // The three enable-interval entries become types 0, 1 and 2, and 0xFFFF stays 65535; the
        // type 03 frame arrives as its own list.
        frames(GattInfo.SEGMENT_STEPS_MEASUREMENT, "0F 0F 01 012C 00 003C 01 FFFF", "0F 03 01 0005")
        assertEquals(listOf(listOf(AutoTestConfig(0, 1, 300), AutoTestConfig(1, 0, 60), AutoTestConfig(2, 1, 65535)),
            listOf(AutoTestConfig(3, 1, 5))), configs)
    }

    @Test
    fun stepPacketsCountFromTheLatestFirstPacketAndSkipBadFrames() {
        val steps = ArrayList<List<TotalStepBean>>()
        helper.syncTotalStepData(into(steps))
        // The second 01 replaces the first; FF and the short 02 are skipped; the full 02 completes
        // count 2.
        frames(GattInfo.TOTAL_STEPS_MEASUREMENT, "01 02 00000001 00000001 00000001 00000001",
            "01 02 00000002 00000002 00000002 00000002", "FF 02 00000009 00000009 00000009 00000009",
            "02 02 00000003 00000003 00000003", "02 02 00000004 00000004 00000004 00000004")
        assertEquals(listOf(listOf(TotalStepBean(2, 2, 2, 2), TotalStepBean(4, 4, 4, 4))), steps.map { it.toList() })
    }

    @Test
    fun sleepDetailsJoinTheNightFrom20To10BeforeTheirDay() {
        val sleeps = ArrayList<List<SleepBean>>()
        helper.syncSleepData(into(sleeps))
        val day = LocalDate.of(2026, 6, 10).atStartOfDay(ZoneId.systemDefault()).toEpochSecond()
        val next = day + 86400
        // Measured from midnight: details 0 (20:00 to 02:00) and 2 (09:00 to 10:00) fit the
        // 20:00-to-10:00 window of day. Detail 1 starts at 19:59 and detail 3 ends at 10:01, so
        // both are dropped. Detail 4 (23:00 to 01:00) fits the window of next.
        val details = listOf(day - 14400 to day + 7200, day - 14460 to day - 10800, day + 32400 to day + 36000,
            day + 34200 to day + 36060, next - 3600 to next + 3600)
        // Headers 06 and 07 give, for the first: start 0x16:0x1E = 22:30, end 07:00, total 0x1E0 =
        // 480, deep 0x78 = 120, light 0x168 = 360, wake 0, and time 07:00 of its day.
        val hex = details.mapIndexed { i, (s, e) -> "%02x 07 00 01 %08x %08x".format(i + 1, s, e) } +
            "06 07 01 16 1E 07 00 01E0 0078 0168 0000 %08x".format(day + 25200) +
            "07 07 01 17 00 08 00 0228 0096 0186 000A %08x".format(next + 25200)
        frames(GattInfo.SLEEP_INFO_CHAR, *hex.toTypedArray())
        val detail = { i: Int -> SleepDetailBean(details[i].first, details[i].second, 1) }
        assertEquals(listOf(listOf(
            SleepBean(day + 25200, 22, 30, 7, 0, 480, 120, 360, 0, listOf(detail(0), detail(2))),
            SleepBean(next + 25200, 23, 0, 8, 0, 552, 150, 390, 10, listOf(detail(4))))), sleeps)
    }
}
