package com.velraro.ble.helper

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.os.Handler
import android.util.Log
import com.velraro.ble.bean.DeviceInfoBean
import com.velraro.ble.bean.LastDataBean
import com.velraro.ble.bean.SportCmdResponse
import com.velraro.ble.remote.BleApi
import com.velraro.ble.remote.BleCallBack
import gatt.GattInfo
import util.ByteUtils
import util.DataDecoder
import util.DebugConfig
import java.util.ArrayList
import java.util.UUID

class BleConnectHelper : BleApi {

    var mainHandler: Handler

    var bluetoothAdapter: BluetoothAdapter? = null

    var bluetoothGatt: BluetoothGatt? = null

    var gattCallback: GattCallback? = null

    var connected = false

    val connectInterval: Long
    val commandDelayMs: Long
    val commandTimeout: Long

    var deviceNameNotified = false

    var mtu = 0

    var ackReceived = false

    var ackReceived2 = false

    var hrsCmdAcked = false

    var takePicAcked = false

    var pairingDone = false

    var autoHeartAcked = false

    var intValueReceived = false

    var sportCmdAcked = false

    var commandHandler: Handler

    var callbackHandler: Handler

    var firmwareLogStopped = false

    var contentCallback: BleCallBack<String>? = null

    var stringCallback: BleCallBack<String>? = null

    var intCallback: BleCallBack<Int>? = null

    var sportCmdCallback: BleCallBack<SportCmdResponse>? = null

    private fun listenFirmwareLog2(back: BleCallBack<String>?) {
        contentCallback = back
        // This is reset so that a stop from a previous session does not end this loop after one
        // pass.
        firmwareLogStopped = false
        if (DebugConfig.ON) {
            Log.i("yy", "listenFirmwareLog start")
        }
        // Upload notification stays on while a listener is set, off otherwise
        do {
            // The notification state is rewritten every connectInterval for as long as the loop
            // runs, not just once.
            enableUploadNotify(back != null)
            Thread.sleep(connectInterval)
        } while (!firmwareLogStopped && isConnected() && bluetoothGatt != null)
        if (DebugConfig.ON) {
            Log.i("yy", "listenFirmwareLog end")
        }
    }

    fun setBleTakePicEnable2(enable: Int) {
        // The flag is cleared before the first write so that an ack left over from an earlier call
        // cannot end the loop early.
        takePicAcked = false
        if (DebugConfig.ON) {
            Log.i("yy", "setBleTakePicEnable start")
        }
        writeCharacteristic(
            GattInfo.SEDENTARY_SERVICE,
            GattInfo.SEDENTARY_MEASUREMENT_CHARACTERISTIC,
            byteArrayOf(0x11.toByte(), enable.toByte())
        )
        Thread.sleep(commandDelayMs)
        // The command is resent every commandDelayMs until the ack flag is set elsewhere or the
        // link drops. There is no retry limit, so this blocks the calling thread and must not run
        // on the main thread.
        while (!takePicAcked && isConnected() && bluetoothGatt != null) {
            writeCharacteristic(
                GattInfo.SEDENTARY_SERVICE,
                GattInfo.SEDENTARY_MEASUREMENT_CHARACTERISTIC,
                byteArrayOf(0x11.toByte(), enable.toByte())
            )
            Thread.sleep(commandDelayMs)
        }
        if (DebugConfig.ON) {
            Log.i("yy", "setBleTakePicEnable end")
        }
    }

    var ackCallback: BleCallBack<String>? = null

    private fun getDeviceHardWareVersion2(bleCallBack: BleCallBack<String>) {
        this.ackCallback = bleCallBack
        this.ackReceived2 = false
        if (DebugConfig.ON) {
            Log.i("yy", "getDeviceHardWareVersion-->start")
        }
        do {
            readCharacteristic(
                GattInfo.DEVICE_INFO_SERVICE,
                GattInfo.HARDWARE_VERSION_CHARACTERISTIC
            )
            Thread.sleep(commandDelayMs)
            // The ack is checked only after the sleep, so at least one read and one full delay
            // always happen.
            if (ackReceived2) break
        } while (isConnected() && bluetoothGatt != null)
        if (DebugConfig.ON) {
            Log.i("yy", "getDeviceHardWareVersion-->start")
        }
    }

    private fun setHrsCmd(enable: Int) {
        hrsCmdAcked = false
        if (DebugConfig.ON) {
            Log.i("yy", "setHRSCmd-->start enable=$enable")
        }
        // The two-byte payload is opcode 28 and the enable value truncated to a byte, so values
        // outside -128..255 wrap.
        writeCharacteristic(
            GattInfo.SEDENTARY_SERVICE,
            GattInfo.SEDENTARY_MEASUREMENT_CHARACTERISTIC,
            byteArrayOf(28, enable.toByte())
        )
        Thread.sleep(commandDelayMs)
        while (!hrsCmdAcked && isConnected() && bluetoothGatt != null) {
            writeCharacteristic(
                GattInfo.SEDENTARY_SERVICE,
                GattInfo.SEDENTARY_MEASUREMENT_CHARACTERISTIC,
                byteArrayOf(28, enable.toByte())
            )
            Thread.sleep(commandDelayMs)
        }
        if (DebugConfig.ON) {
            Log.i("yy", "setHRSCmd-->end enable=$enable")
        }
    }

    private fun unbind2() {
        pairingDone = false
        if (DebugConfig.ON) {
            Log.i("yy", "unbind start")
        }
        // Unbind is the single opcode byte 0x10, and pairingDone serves as its ack flag.
        writeCharacteristic(
            GattInfo.SEDENTARY_SERVICE,
            GattInfo.SEDENTARY_MEASUREMENT_CHARACTERISTIC,
            byteArrayOf(0x10)
        )
        Thread.sleep(commandDelayMs)
        while (!pairingDone && isConnected() && bluetoothGatt != null) {
            writeCharacteristic(
                GattInfo.SEDENTARY_SERVICE,
                GattInfo.SEDENTARY_MEASUREMENT_CHARACTERISTIC,
                byteArrayOf(0x10)
            )
            Thread.sleep(commandDelayMs)
        }
        if (DebugConfig.ON) {
            Log.i("yy", "unbind end")
        }
    }

    private fun notifyFirmwareUploadDataCmd2(type: Int) {
        deviceNameNotified = false
        Log.i("yy", "notifyFirmwareUploadDataCmd-->start type=$type")
        // This logs whether or not DebugConfig.ON is set, and deviceNameNotified serves as its ack
        // flag.
        writeCharacteristic(
            GattInfo.SEDENTARY_SERVICE,
            GattInfo.SEDENTARY_MEASUREMENT_CHARACTERISTIC,
            byteArrayOf(30, type.toByte())
        )
        Thread.sleep(commandDelayMs)
        while (!deviceNameNotified && isConnected() && bluetoothGatt != null) {
            writeCharacteristic(
                GattInfo.SEDENTARY_SERVICE,
                GattInfo.SEDENTARY_MEASUREMENT_CHARACTERISTIC,
                byteArrayOf(30, type.toByte())
            )
            Thread.sleep(commandDelayMs)
        }
        Log.i("yy", "notifyFirmwareUploadDataCmd-->end type=$type")
    }

    private fun setAutoHeart2(hour: Int) {
        autoHeartAcked = false
        // The payload is opcode 6 followed by the two bytes from intToBytes, three bytes in all.
        val byteArray = byteArrayOf(6)
        val bytes = ByteUtils.intToBytes(hour, 2)
        val byteArray1 = ByteArray(byteArray.size + bytes.size)
        System.arraycopy(byteArray, 0, byteArray1, 0, byteArray.size)
        System.arraycopy(bytes, 0, byteArray1, byteArray.size, bytes.size)
        if (DebugConfig.ON) {
            Log.i("yy", "setAutoHeart start")
        }
        writeCharacteristic(
            GattInfo.SEDENTARY_SERVICE,
            GattInfo.SEDENTARY_MEASUREMENT_CHARACTERISTIC,
            byteArray1
        )
        Thread.sleep(commandDelayMs)
        while (!autoHeartAcked && isConnected() && bluetoothGatt != null) {
            writeCharacteristic(
                GattInfo.SEDENTARY_SERVICE,
                GattInfo.SEDENTARY_MEASUREMENT_CHARACTERISTIC,
                byteArray1
            )
            Thread.sleep(commandDelayMs)
        }
        if (DebugConfig.ON) {
            Log.i("yy", "setAutoHeart end")
        }
    }

    var dialPlateNotifyAcked = false

    var dialPlatePushing = false

    @Throws(InterruptedException::class)
    fun enablePushDialPlateNotify() {
        dialPlateNotifyAcked = false
        dialPlatePushing = false
        if (DebugConfig.ON) {
            Log.i("yy", "enablePushDialPlateNotify start")
        }
        do {
            enableUploadNotify(true)
            Thread.sleep(connectInterval)
        } while (!dialPlateNotifyAcked && connected && bluetoothGatt != null)
        if (DebugConfig.ON) {
            Log.i("yy", "enablePushDialPlateNotify end")
        }
    }

    fun enableUploadNotify2(enable: Boolean) {
        setNotificationEnabled(
            enable,
            GattInfo.NOTIFY_UPLOAD_SERVICE,
            GattInfo.NOTIFY_UPLOAD_CHARACTERISTIC,
            GattInfo.DEFAULT_NOTIFY_ENABLE_DESCRIPTOR
        )
    }

    fun enableAutoHeartNotify() {
        setNotificationEnabled(
            true,
            GattInfo.NOTIFY_UPLOAD_SERVICE,
            GattInfo.AUTO_HEART,
            GattInfo.DEFAULT_NOTIFY_ENABLE_DESCRIPTOR
        )
    }

    fun enableEcgNotify() {
        setNotificationEnabled(
            true,
            GattInfo.SEDENTARY_SERVICE,
            GattInfo.ECG_MEASUREMENT_CHARACTERISTIC,
            GattInfo.DEFAULT_NOTIFY_ENABLE_DESCRIPTOR
        )
    }

    fun handleCharacteristicRead(status: Int, uuid: UUID, byteArray: ByteArray) {
        val bytesToHex = ByteUtils.bytesToHex(byteArray)
        val eval =
            "\u8bfb\u53d6\u7279\u5f81\u503cstatus=$status,uuid=$uuid,size=${byteArray.size},hexValue=$bytesToHex"
        if (DebugConfig.ON) {
            Log.i("yy", eval)
        }
        // Any nonzero status ends handling with no callback. Status 2 matches Android's
        // GATT_READ_NOT_PERMITTED and gets its own log message.
        if (status != 0) {
            val eval2 =
                if (status != 2) "\u7279\u5f81\u8bfb\u53d6\u5931\u8d25 status = $status" else "\u65e0\u53ef\u8bfb\u6743\u9650"
            if (DebugConfig.ON) {
                Log.i("yy", eval2)
            }
            return
        }
        if (uuid == GattInfo.CONTENT_CHARACTERISTIC) {
            // String(ByteArray) decodes with the platform default charset.
            val str = String(byteArray)
            callbackHandler.post { notifyContent(str) }
            return
        }
        if (uuid == GattInfo.HARDWARE_VERSION_CHARACTERISTIC) {
            val str2 = String(byteArray)
            callbackHandler.post { notifyAck(str2) }
            return
        }
        if (uuid == GattInfo.SOFTWARE_VERSION_CHARACTERISTIC) {
            // Only 13-byte values are decoded. Any other length is dropped without a callback.
            if (byteArray.size == 13) {
                val arrayList = ArrayList<Int>()
                // Skips the leading byte and zero bytes, each kept byte goes one slot earlier
                for ((index, b) in byteArray.withIndex()) {
                    // Indexing assumes no zero byte comes before a later nonzero one. A gap would
                    // make index - 1 exceed the list size.
                    if (index > 0 && b != 0.toByte()) arrayList.add(index - 1, b.toInt())
                }
                val byteArray2 = ByteArray(arrayList.size)
                var index = 0
                for (i in arrayList) {
                    byteArray2[index] = i.toByte()
                    index++
                }
                val str3 = String(byteArray2)
                callbackHandler.post { notifyVersion(str3) }
                return
            }
            return
        }
        if (uuid == GattInfo.DEVICE_INFO_CHARACTERISTIC) {
            // The 43-byte layout has a leading marker 1, four single bytes at 1-4, and two
            // big-endian 16-bit values at 5-6 and 7-8. Then come three encoded blocks at 9-21,
            // 22-30 and 31-42. For example, bytes 5-6 of 0x01,0x2C give 300.
            if (byteArray.size == 43 && byteArray[0].toInt() == 1) {
                val i2 = byteArray[1].toInt() and 255
                val i3 = byteArray[2].toInt() and 255
                val i4 = byteArray[3].toInt() and 255
                val i5 = byteArray[4].toInt() and 255
                val i6 = byteArray[6].toInt() and 255
                val i7 = byteArray[5].toInt() and 255
                val i8 = byteArray[8].toInt() and 255
                val i9 = byteArray[7].toInt() and 255
                val bArr = ByteArray(13)
                val bArr2 = ByteArray(9)
                val bArr3 = ByteArray(12)
                System.arraycopy(byteArray, 9, bArr, 0, bArr.size)
                System.arraycopy(byteArray, 22, bArr2, 0, bArr2.size)
                System.arraycopy(byteArray, 31, bArr3, 0, bArr3.size)
                val decode = DataDecoder.decode(bArr)
                val decode2 = DataDecoder.decode(bArr2)
                val decode3 = DataDecoder.decode(bArr3)
                val eval3 =
                    "model=$decode,firmwareVersion=$decode2,protocolVersion=$decode3"
                if (DebugConfig.ON) {
                    Log.i("yy", eval3)
                }
                val deviceInfoBean = DeviceInfoBean(
                    i2, i3, decode, i4, i5, (i7 shl 8) or i6, (i9 shl 8) or i8, decode2,
                    decode3, "0"
                )
                // Device info goes to mainHandler, while every other result is posted on
                // callbackHandler.
                mainHandler.post { notifyDeviceInfo(deviceInfoBean) }
                return
            }
            // The 47-byte layout is the 43-byte one plus a fourth 4-byte block at 43-46. It is
            // reported through a different notifier, and the 43-byte path passes "0" for that
            // field.
            if (byteArray.size == 47 && byteArray[0].toInt() == 1) {
                val i10 = byteArray[1].toInt() and 255
                val i11 = byteArray[2].toInt() and 255
                val i12 = byteArray[3].toInt() and 255
                val i13 = byteArray[4].toInt() and 255
                val i14 = byteArray[6].toInt() and 255
                val i15 = byteArray[5].toInt() and 255
                val i16 = byteArray[8].toInt() and 255
                val i17 = byteArray[7].toInt() and 255
                val bArr4 = ByteArray(13)
                val bArr5 = ByteArray(9)
                val bArr6 = ByteArray(12)
                val bArr7 = ByteArray(4)
                System.arraycopy(byteArray, 9, bArr4, 0, bArr4.size)
                System.arraycopy(byteArray, 22, bArr5, 0, bArr5.size)
                System.arraycopy(byteArray, 31, bArr6, 0, bArr6.size)
                System.arraycopy(byteArray, 43, bArr7, 0, bArr7.size)
                val decode4 = DataDecoder.decode(bArr4)
                val decode5 = DataDecoder.decode(bArr5)
                val decode6 = DataDecoder.decode(bArr6)
                val decode7 = DataDecoder.decode(bArr7)
                val eval4 =
                    "model=$decode4,firmwareVersion=$decode5,protocolVersion=$decode6,adapterNum=$decode7"
                if (DebugConfig.ON) {
                    Log.i("yy", eval4)
                }
                val deviceInfoBean2 = DeviceInfoBean(
                    i10, i11, decode4, i12, i13, (i15 shl 8) or i14, (i17 shl 8) or i16,
                    decode5, decode6, decode7
                )
                mainHandler.post { notifyDeviceInfoAgain(deviceInfoBean2) }
                return
            }
            return
        }
        if (uuid == GattInfo.STRING_VALUE_CHARACTERISTIC) {
            val str4 = String(byteArray)
            callbackHandler.post { notifyStringValue(str4) }
            return
        }
        if (uuid == GattInfo.STATUS_CHARACTERISTIC) {
            // The status byte is not masked, so values above 127 arrive negative.
            val i18 = byteArray[0].toInt()
            callbackHandler.post { notifyStatus(i18) }
            return
        }
        if (uuid == GattInfo.INT_VALUE_CHARACTERISTIC) {
            if (byteArray[0].toInt() == 2) {
                // A 2 in byte 0 marks a big-endian 16-bit value in bytes 1-2, so 0x01,0x00 gives
                // 256. At least three bytes are required.
                val i19 = (byteArray[2].toInt() and 255) or ((byteArray[1].toInt() and 255) shl 8)
                callbackHandler.post { notifyIntAsString(i19) }
                return
            }
            return
        }
        if (uuid == GattInfo.NOTIFY_UPLOAD_CHARACTERISTIC &&
            (byteArray[0].toInt() and 255) == 12
        ) {
            val i20 = (byteArray[2].toInt() and 255) or ((byteArray[1].toInt() and 255) shl 8)
            val i21 = (byteArray[4].toInt() and 255) or ((byteArray[3].toInt() and 255) shl 8)
            val i22 = byteArray[5].toInt() and 255
            val i23 = byteArray[6].toInt() and 255
            val i24 = byteArray[7].toInt() and 255
            val i25 = byteArray[8].toInt() and 255
            val i26 = byteArray[9].toInt() and 255
            val i27 = byteArray[10].toInt() and 255
            val i28 = (byteArray[12].toInt() and 255) or ((byteArray[11].toInt() and 255) shl 8)
            val i29 = (byteArray[14].toInt() and 255) or ((byteArray[13].toInt() and 255) shl 8)
            // Bytes 15-18 form a big-endian 32-bit value, so 0x00,0x01,0x00,0x00 gives 65536. The
            // packet must hold at least 19 bytes, because every index up to 18 is read.
            val i30 = (byteArray[18].toInt() and 255) or
                ((byteArray[15].toInt() and 255) shl 24) or
                ((byteArray[16].toInt() and 255) shl 16) or
                ((byteArray[17].toInt() and 255) shl 8)
            // Optional trailing fields, present only on longer packets
            val s = if (byteArray.size >= 21) {
                (((byteArray[20].toInt() and 255) or ((byteArray[19].toInt() and 255) shl 8)).toShort()).toInt()
            } else {
                0
            }
            val i31 = if (byteArray.size >= 22) byteArray[21].toInt() and 255 else 0
            val f = (s.toFloat() / 10)
            val i32 = if (byteArray.size >= 23) byteArray[22].toInt() and 255 else 0
            // Bytes 9 and 8 are passed in that order, the reverse of how they are read.
            val lastDataBean = LastDataBean(
                i20,
                i21,
                i22,
                i23,
                i24,
                i26,
                i25,
                i27,
                i28,
                i29,
                i30,
                f,
                i31,
                i32
            )
            callbackHandler.post { notifyLastData(lastDataBean) }
        }
    }
}
