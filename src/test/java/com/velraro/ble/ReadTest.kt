package com.velraro.ble

import com.ni.TongLe.App.Companion.into
import com.ni.TongLe.App
import com.ni.TongLe.App.Companion.waitFor
import com.velraro.ble.bean.DeviceInfoBean
import com.velraro.ble.bean.LastDataBean
import gatt.GattInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ring.Ring
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
class ReadTest {

    @Test
    fun readsReturnTheDecodedValues() {
        val app = App()
        val ring = Ring("C0:11:22:33:44:55", "CSS R9")
        app.call("BleDeviceModule", "connectDevice", ring.address)
        waitFor("battery notifications", 15) { GattInfo.BATTERY_LEVEL_CHARACTERISTIC in ring.notifying }
        val helper = BleApplication.bleConnectHelper!!
        val got = Collections.synchronizedList(ArrayList<Any?>())

        ring.setValue(GattInfo.SLEEP_INFO_CHAR, deviceInfo(43))
        helper.getDeviceInfo(into(got))
        waitFor("device info") { got.size == 1 }
        ring.setValue(GattInfo.SLEEP_INFO_CHAR, deviceInfo(47))
        ring.setValue(GattInfo.DEVICE_NAME_CHARACTERISTIC, "CSS R9".toByteArray())
        ring.setValue(GattInfo.SOFTWARE_VERSION_CHARACTERISTIC, byteArrayOf(1) + text("V1.0.7", 12))
        ring.setValue(GattInfo.HARDWARE_VERSION_CHARACTERISTIC, "HW-A".toByteArray())
        ring.setValue(GattInfo.BATTERY_LEVEL_CHARACTERISTIC, byteArrayOf(85))
        ring.setValue(GattInfo.NOTIFY_UPLOAD_CHARACTERISTIC,
            bytes(12, 0x27, 0x10, 0x01, 0xe0, 1, 72, 98, 80, 120, 3, 0x03, 0xe8, 0, 200, 0, 0, 0x13, 0x88, 0x01, 0x6d, 45, 30))
        ring.setValue(GattInfo.SEGMENT_STEPS_MEASUREMENT, bytes(2, 0x01, 0x2c))
        ring.setValue(GattInfo.TOTAL_STEPS_MEASUREMENT, byteArrayOf(3) + text("2.3", 12))
        helper.getDeviceInfo(into(got))
        helper.getDeviceName(into(got))
        helper.getDeviceSoftWareVersion(into(got))
        helper.getDeviceHardWareVersion(into(got))
        helper.getBatteryLevel(into(got))
        helper.getLastData(into(got))
        helper.getDialPlateId(into(got))
        helper.getProtocolVersion(into(got))
        waitFor("the reads") { got.size == 9 }

        assertEquals(listOf(
            DeviceInfoBean(2, 3, "R9", 1, 4, 280, 456, "1.0.3", "2.1", "0"),
            DeviceInfoBean(2, 3, "R9", 1, 4, 280, 456, "1.0.3", "2.1", "A1"),
            "CSS R9", "V1.0.7", "HW-A", 85,
            LastDataBean(10000, 480, 1, 72, 98, 120, 80, 3, 1000, 200, 5000, 36.5f, 45, 30),
            "300", "2.3"
        ), got)
    }

    /** Marker 1, type, subtype, shape, screen type, width, height, then model, firmware, protocol (and adapter). */
    private fun deviceInfo(size: Int) = bytes(1, 2, 3, 1, 4, 0x01, 0x18, 0x01, 0xc8) +
        text("R9", 13) + text("1.0.3", 9) + text("2.1", 12) + text("A1", size - 43)

    private fun text(s: String, size: Int) = s.toByteArray().copyOf(size)

    private fun bytes(vararg v: Int) = ByteArray(v.size) { v[it].toByte() }
}
