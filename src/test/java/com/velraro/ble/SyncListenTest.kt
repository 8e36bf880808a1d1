/*
 * Tests the connect helper's sync and listen calls that BleMeasuringModule skips, against the
 * Robolectric ring. Each test connects, registers callbacks that append to got, and waits for the
 * enable commands to finish. It then pushes hand-built frames through Ring.send and compares the
 * decoded beans in got, in arrival order.
 */
package com.velraro.ble

import android.os.Looper
import com.ni.TongLe.App.Companion.into
import com.ni.TongLe.App
import com.ni.TongLe.App.Companion.waitFor
import com.velraro.ble.bean.EcgBean
import com.velraro.ble.bean.FeatureConfigBean
import com.velraro.ble.bean.HRSCmdResponse
import com.velraro.ble.bean.SportBean
import com.velraro.ble.bean.SportCmdResponse
import com.velraro.ble.bean.SportDetailBean
import com.velraro.ble.bean.UserBean
import com.velraro.ble.helper.BleConnectHelper
import gatt.GattInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ring.Ring
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.UUID
import java.util.concurrent.CountDownLatch

/** Syncs and listeners that BleMeasuringModule does not use, called on the SDK once the app has connected. */
@RunWith(RobolectricTestRunner::class)
class SyncListenTest {
    /**
     * The callbacks built by into(got) fill this list. send compares its size before and after a
     * frame to tell that a callback arrived.
     */
    private val got: MutableList<Any?> = Collections.synchronizedList(ArrayList())
    private lateinit var ring: Ring
    private lateinit var helper: BleConnectHelper

    /**
     * Must run first in each test, because helper is only set once app.connect has built it; the
     * !! throws otherwise.
     */
    private fun connect() {
        val app = App()
        ring = Ring("C0:11:22:33:44:55", "CSS R9")
        app.connect(ring)
        helper = BleApplication.bleConnectHelper!!
    }


    /** Every queued command has ended: the listeners' enable loops saw their descriptor writes acknowledged. */
    private fun commandsDone(vararg enabled: UUID) {
        App.commandsDone("enable loops to end")
        assertTrue(ring.notifying.containsAll(enabled.toList()))
    }

    /**
     * Passing wait = false is for frames that yield no callback on their own: the first two of a
     * three-packet sport record, and the dropped no-data frame.
     */
    private fun send(uuid: UUID, vararg frame: Int, wait: Boolean = true) {
        val n = got.size
        ring.send(uuid, ByteArray(frame.size) { frame[it].toByte() })
        if (wait) waitFor("callback for frame ${frame[0]}") { got.size > n }
    }

    @Test
    fun ecgAndSportSyncsHandDecodedFramesToTheirCallbacks() {
        connect()
        helper.listenEcgTestData(into(got))
        helper.syncAutoEcgData(into(got))
        helper.syncSportData(into(got))
        commandsDone(GattInfo.ECG_CHAR, GattInfo.NOTIFY_UPLOAD_CHARACTERISTIC)

        // ECG: count 2, end time 1700000000, interval 2 s, samples 80 and 200; the listener and the sync both get it.
        send(GattInfo.ECG_CHAR, 2, 0x65, 0x53, 0xF1, 0x00, 0, 2, 80, 200)
        // The first sample carries the end time, 0x6553F100 = 1700000000, and each later one is 2
        // s earlier. Both registered ECG callbacks add the same list, so got holds it twice.
        val ecg = listOf(EcgBean(80, 1_700_000_000), EcgBean(200, 1_699_999_998))
        assertEquals(listOf(ecg, ecg), got)

        // Sport (type 10): a header packet, then six 4-byte details (heart, 12-bit step, 12-bit kcal) over two packets.
        got.clear()
        val up = GattInfo.NOTIFY_UPLOAD_CHARACTERISTIC
        // Header: start 0x6553F100 = 1700000000, end 0x6553F8D0 = 1700002000, then 0x03E8 = 1000,
        // 50, 0x02BC = 700 and detail count 6. Packets 2 and 3 carry 4 and 2 details, and the
        // callback fires only after packet 3.
        send(up, 10, 1, 3, 4, 0x65, 0x53, 0xF1, 0x00, 0x65, 0x53, 0xF8, 0xD0, 0x03, 0xE8, 0, 50, 0x02, 0xBC, 0, 6, wait = false)
        send(up, 10, 2, 3, 0, 60, 0xAB, 0xCD, 0xEF, 61, 0xAB, 0xCD, 0xEF, 62, 0xAB, 0xCD, 0xEF, 63, 0xAB, 0xCD, 0xEF, wait = false)
        send(up, 10, 3, 3, 0, 64, 0xAB, 0xCD, 0xEF, 65, 0xAB, 0xCD, 0xEF)
        // Bytes 0xAB 0xCD 0xEF split into two 12-bit values, 0xABC and 0xDEF.
        val details = (0..5).map { SportDetailBean(1_700_000_000L + 180 * it, 60 + it, 0xABC, 0xDEF) }
        val sport = listOf(SportBean(4, 1_700_000_000, 1_700_002_000, 1000, 50, 700, details))
        assertEquals(sport, got)

        // the "no data" frame (packet index 0xFF) is dropped
        send(up, 10, 0xFF, 0xFF, *IntArray(17), wait = false)
        // No callback is expected, so there is nothing to wait on. The latch waits until the
        // helper's handler has run what was queued before this post. Idling the main looper then
        // runs anything posted on from there, so a stray callback would show up before the
        // assertion.
        val handled = CountDownLatch(1)
        helper.mainHandler.post { handled.countDown() }
        handled.await()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(sport, got)
    }

    @Test
    fun segmentStepListenersDecodeTheirSubTypes() {
        connect()
        helper.listenUserInfo(into(got))
        helper.listenFeatureOnOffStatus(into(got))
        helper.listenFirmwareLog(into(got))
        helper.listenHRSCmd(into(got))
        helper.listenSportCmd(into(got))
        commandsDone(GattInfo.SEGMENT_STEPS_MEASUREMENT)

        val seg = GattInfo.SEGMENT_STEPS_MEASUREMENT
        // 0x07CF = 1999 and 0, 65 reads as 65. Each send waits for its callback, so got keeps this
        // send order.
        send(seg, 12, 1, 1, 175, 0, 65, 0x07, 0xCF, 6, 15)
        send(seg, 6, 1)
        // The bytes after the subtype come back as the digit string "12345", with the value field
        // 0.
        send(seg, 8, 1, 2, 3, 4, 5)
        send(seg, 0x81, 200)
        // firmware log: length 2 (little-endian), time 1700000000, UTF-8 text
        send(seg, 0x80, 2, 0, 0x65, 0x53, 0xF1, 0x00, 'o'.code, 'k'.code)
        // Three 4-byte big-endian values: 0x03E8 = 1000, 0x1B58 = 7000, 0x7530 = 30000.
        send(seg, 14, 2, 0, 0, 0x03, 0xE8, 0, 0, 0x1B, 0x58, 0, 0, 0x75, 0x30)
        // sport command: type, heart (unsigned), action, duration, calories, distance
        send(seg, 13, 1, 0x9C, 2, 0, 0, 0, 5, 0, 7, 0, 0, 0, 9)
        // Formatted with the default time zone, the same way the decoder is expected to, so the
        // string is not hard-coded.
        val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(1_700_000_000_000))
        assertEquals(listOf(UserBean(1, 175, 65, 1999, 6, 15), FeatureConfigBean(6, 1, "", "", ""),
            FeatureConfigBean(8, 0, "12345", "", ""), FeatureConfigBean(0x81, 200, "", "", ""),
            "[$time]:ok", HRSCmdResponse(2, 1000, 7000, 30000), SportCmdResponse(1, 156, 9, 2, 5, 7)), got)
    }

    @Test
    fun ringCommandsReachSettingInfoAndSystemCmd() {
        connect()
        helper.listenSettingInfo(into(got))
        helper.listenSystemCmd(into(got))
        commandsDone(GattInfo.NOTIFY_UPLOAD_CHARACTERISTIC, GattInfo.SEGMENT_STEPS_MEASUREMENT)

        // Ring.send calls the phone's callback directly, so these frames arrive even though
        // commandsDone did not check this characteristic.
        val cmd = GattInfo.COMMAND_CHARACTERISTIC
        send(cmd, 0x0B)
        send(cmd, 0x05)
        send(cmd, 0x20)
        send(GattInfo.NOTIFY_UPLOAD_CHARACTERISTIC, 9)
        send(GattInfo.NOTIFY_UPLOAD_CHARACTERISTIC, 11)
        // The byte 0x0B gives CMD_FIND_PHONE on the command characteristic, but 11 on the upload
        // characteristic gives CMD_UPLOAD_DIAL_PLATE. The unmatched 0x20 comes through as its
        // number.
        assertEquals(listOf("CMD_FIND_PHONE", "CMD_REQUEST_SYNC_TIME", 0x20, "CMD_TAKE_PICTURE", "CMD_UPLOAD_DIAL_PLATE"), got)
    }
}
