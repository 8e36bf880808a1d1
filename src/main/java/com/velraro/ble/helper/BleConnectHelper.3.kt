package com.velraro.ble.helper

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.os.Handler
import android.util.Log
import com.velraro.ble.bean.AutoPressureBean
import com.velraro.ble.bean.SportCmdResponse
import com.velraro.ble.remote.BleApi
import com.velraro.ble.remote.BleCallBack
import gatt.GattInfo
import util.ByteUtils
import util.LogConfig
import java.util.UUID

class BleConnectHelper : BleApi {

    // region ===== Handler / 线程 =====

    lateinit var mainHandler: Handler
    lateinit var commandHandler: Handler
    lateinit var callbackHandler: Handler

    // endregion

    // region ===== 蓝牙相关 =====

    /** GATT 客户端 */
    var bluetoothGatt: BluetoothGatt? = null
    /** 蓝牙适配器 */
    lateinit var mBluetoothAdapter: BluetoothAdapter
    /** 当前连接的设备 */
    lateinit var bluetoothDevice: BluetoothDevice

    // endregion

    // region ===== 连接状态 =====

    /** 是否已连接 */
    var connected = false
    var mtu = 0

    // endregion

    // region ===== ACK 标志 =====

    var autoHeartAcked = false
    var bloodOxygenSyncing = false
    var bloodPressureSyncing = false
    var segmentStepNotifyReady = false
    var findPhoneSuccess = false
    var pressureSyncing = false
    var drinkWaterReminderAck = false
    var clockReminderAck = false
    var notDisturbAck = false
    var bindRemoveAcked = false
    var resumeAcked = false
    var takePicAcked = false
    var dialPlateUploading = false
    var handScreenAck = false
    var phoneCallSent = false
    var firmwareAudioBtEnableSuccess = false
    var bodyTemperatureDone = false
    var pressureDone = false
    var handleTestAck = false
    var bloodPressureNotified = false
    var ackReceived = false
    var hrsCmdAcked = false
    var autoTestAck = false
    var deviceNameNotified = false

    // endregion

    // region ===== 包序号 / 通用状态 =====

    var messageIndex = 0
    var bloodOxygenRetryCount = 0
    var bloodPressureRetryCount = 0
    var dialWriteIndex = 0
    var customDialIndex = 0
    var customDialConfigSuccess = false
    var bootSwitchSuccess = false
    var ecgDone = false
    var handleTestResultReceived = false
    var autoTestConfigDone = false
    var deviceTimeSet = false
    var heartRateRetryCount = 0
    var dialPlateIdRetryCount = 0

    // endregion

    // region ===== 时间间隔 =====

    val commandDelayMs: Long
    val connectInterval: Long

    // endregion

    // region ===== 回调 =====

    var sportCmdCallBack: BleCallBack<SportCmdResponse>? =
        null
    var autoPressureCallBack: BleCallBack<List<AutoPressureBean>>? = null
    var intResultCallBack: BleCallBack<Int>? = null
    var autoTestConfigDone2 = false
    var deviceInfoNotified = false

    // endregion

    // region ===== 连接 =====

    fun connection(
        macAddress: String
    ) {
        if (LogConfig.enabled) {
            Log.i(
                "yy",
                "connection-->isConnected=" + connected + ",macAddress=" + macAddress
            )
        }
        // Does nothing while connected. getRemoteDevice throws IllegalArgumentException for a
        // malformed MAC address.
        if (!connected) {
            val remoteDevice =
                mBluetoothAdapter.getRemoteDevice(
                    macAddress
                )
            bluetoothDevice = remoteDevice
            // The previous GATT client is closed before reconnecting, so that two clients are not
            // left open for the device.
            if (bluetoothGatt != null) {
                val bluetoothGatt = bluetoothGatt
                bluetoothGatt!!.close()
            }
            // The connect runs on the main handler, not on the caller's thread.
            mainHandler.post { connectDevice() }
        }
    }

    // endregion

    // region ===== 自动血压数据同步 =====

    /**
     * 反复请求上传，直到收到结束标志、连接断开或 GATT 为空
     */
    fun syncAutoPressureData2(
        bleCallBack: BleCallBack<List<AutoPressureBean>>
    ) {
        // Reset first, so that a flag left over from an earlier sync cannot end this loop after
        // the first round.
        deviceInfoNotified = false
        autoPressureCallBack = bleCallBack
        if (LogConfig.enabled) {
            Log.i("yy", "syncAutoPressureData start")
        }
        // Blocks the calling thread, sleeping connectInterval between rounds, so it must not run
        // on the main thread. The do-while sends at least one request, and keeps re-sending until
        // the flag is set, the link drops or the GATT client is cleared.
        do {
            enableUploadNotify(true)
            Thread.sleep(connectInterval)
        } while (!deviceInfoNotified && isConnected() && bluetoothGatt != null)
        if (LogConfig.enabled) {
            Log.i("yy", "syncAutoPressureData end")
        }
    }

    // endregion

    // region ===== 销毁 / 上传 =====

    fun onDestroy() {
        if (LogConfig.enabled) {
            Log.i("yy", "onDestory()")
        }
        // Pending callbacks are cleared before closing, so queued commands and results do not run
        // after destruction.
        mainHandler.removeCallbacksAndMessages(null)
        callbackHandler.removeCallbacksAndMessages(null)
        commandHandler.removeCallbacksAndMessages(null)
        if (connected) {
            closeConnection()
        }
    }

    override fun notifyUploadFeatureOnOffStatus(
        config: Int
    ) {
        // Splits config big-endian, e.g. 0x01020304 gives [0x01, 0x02, 0x03, 0x04]. The bytes are
        // computed here, before posting, so the command thread only sends them.
        val bytes = byteArrayOf(
            (config shr 24 and 255).toByte(),
            (config shr 16 and 255).toByte(),
            (config shr 8 and 255).toByte(),
            (config and 255).toByte()
        )
        commandHandler.post { setUploadFeatureOnOff(bytes) }
    }

    // endregion

    // region ===== BLE 指令写入 =====

    /**
     * 写入特征；未指定服务时在所有服务中查找该特征
     */
    fun writeCharacteristic(serviceUuid: UUID?, characteristicUuid: UUID?, value: ByteArray): Boolean {
        // The local copy lets the null check smart-cast the field.
        val bluetoothGatt = bluetoothGatt
        if (bluetoothGatt == null) {
            return false
        }
        var characteristic: BluetoothGattCharacteristic? = null
        if (serviceUuid == null) {
            if (bluetoothGatt.services.size != 0) {
                // Without a service UUID, the first characteristic matching across all services
                // wins. If services is still empty, nothing is found and the write returns false.
                loop@ for (service in this.bluetoothGatt!!.services) {
                    for (gattCharacteristic in service.characteristics) {
                        if (gattCharacteristic.uuid == characteristicUuid) {
                            characteristic = gattCharacteristic
                            break@loop
                        }
                    }
                }
            }
        } else {
            characteristic = findCharacteristicByUuid(serviceUuid, characteristicUuid)
        }
        // If the characteristic is not found, no write is attempted.
        if (characteristic == null) {
            return false
        }
        characteristic.setValue(value)
        // Type 1 is WRITE_TYPE_NO_RESPONSE, so the peripheral sends no write response.
        characteristic.setWriteType(1)
        return this.bluetoothGatt!!.writeCharacteristic(characteristic)
    }

    /**
     * 处理特征写入结果回调
     */
    fun handleCharacteristicWrite(status: Int, uuid: UUID?, value: ByteArray) {
        // 0 is BluetoothGatt.GATT_SUCCESS. Any other status is only logged.
        if (status == 0) {
            val sb = StringBuilder()
            sb.append("特征写入成功,uuid=")
            sb.append(uuid)
            sb.append(",value=")
            sb.append(ByteUtils.bytesToString(value))
            val message = sb.toString()
            if (LogConfig.enabled) {
                Log.i("yy", message)
            }
            // A successful write to the init characteristic completes the connect handshake, and
            // the result is delivered on the callback thread.
            if (uuid == GattInfo.initUuid) {
                bootSwitchSuccess = true
                callbackHandler.post { deliverConnectResult() }
            } else if (uuid == GattInfo.valueUuid) {
                // 第 3、4 字节为大端 16 位数值
                when (value[0]) {
                    // Each length case assembles value[3] as the high byte and value[4] as the low
                    // byte, e.g. 0x01, 0x2C gives 300. The `and 255` masks stop sign extension, so
                    // 0xFF reads as 255 and not -1. These cases need at least five bytes in value.
                    16.toByte() -> heartRateRetryCount =
                        (value[3].toInt() and 255) shl 8 or (value[4].toInt() and 255)
                    18.toByte() -> bloodPressureRetryCount =
                        (value[3].toInt() and 255) shl 8 or (value[4].toInt() and 255)
                    20.toByte() -> messageIndex =
                        (value[3].toInt() and 255) shl 8 or (value[4].toInt() and 255)
                    22.toByte() -> bloodOxygenRetryCount =
                        (value[3].toInt() and 255) shl 8 or (value[4].toInt() and 255)
                    24.toByte() -> dialWriteIndex =
                        (value[3].toInt() and 255) shl 8 or (value[4].toInt() and 255)
                    26.toByte() -> customDialIndex =
                        (value[3].toInt() and 255) shl 8 or (value[4].toInt() and 255)
                    28.toByte() -> {
                        customDialConfigSuccess = true
                    }
                    29.toByte() -> dialPlateIdRetryCount =
                        (value[3].toInt() and 255) shl 8 or (value[4].toInt() and 255)
                }
            } else if (uuid == GattInfo.commandUuid) {
                // The first byte selects which acknowledgement flag to set. 0x18 and 0x19 each set
                // two flags, and (-127) is byte 0x81. Unknown bytes are ignored.
                when (value[0]) {
                    0x05.toByte() -> autoHeartAcked = true
                    0x06.toByte() -> bloodOxygenSyncing = true
                    0x07.toByte() -> bloodPressureSyncing = true
                    0x09.toByte() -> segmentStepNotifyReady = true
                    0x0A.toByte() -> findPhoneSuccess = true
                    0x0B.toByte() -> pressureSyncing = true
                    0x0C.toByte() -> drinkWaterReminderAck = true
                    0x0D.toByte() -> clockReminderAck = true
                    0x0E.toByte() -> notDisturbAck = true
                    0x0F.toByte() -> bindRemoveAcked = true
                    0x10.toByte() -> resumeAcked = true
                    0x11.toByte() -> takePicAcked = true
                    0x12.toByte() -> dialPlateUploading = true
                    0x13.toByte() -> handScreenAck = true
                    0x14.toByte() -> phoneCallSent = true
                    0x16.toByte() -> firmwareAudioBtEnableSuccess = true
                    0x17.toByte() -> bodyTemperatureDone = true
                    0x18.toByte() -> {
                        pressureDone = true
                        autoTestConfigDone = true
                    }
                    0x19.toByte() -> {
                        handleTestAck = true
                        handleTestResultReceived = true
                    }
                    0x1A.toByte() -> bloodPressureNotified = true
                    0x1B.toByte() -> ackReceived = true
                    0x1C.toByte() -> hrsCmdAcked = true
                    0x1D.toByte() -> autoTestAck = true
                    0x1E.toByte() -> deviceNameNotified = true
                    (-127).toByte() -> ecgDone = true
                }
            }
        } else if (status != 0) {
            val message = "特征写入失败 status = $status"
            if (LogConfig.enabled) {
                Log.i("yy", message)
            }
        }
    }

    // endregion
}
