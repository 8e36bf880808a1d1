package com.velraro.ble.helper

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.os.Handler
import android.util.Log
import gatt.GattInfo
import com.velraro.ble.bean.ContactBean
import com.velraro.ble.bean.SportCmdResponse
import com.velraro.ble.remote.BleApi
import com.velraro.ble.remote.BleCallBack
import com.velraro.ble.remote.BleConnectionListener
import util.ByteUtils
import util.LogConfig
import util.StringTruncator
import java.util.Date
import java.util.TimeZone

class BleConnectHelper : BleApi {

    private var bluetoothAdapter: BluetoothAdapter? = null

    var phoneCallSent: Boolean = false
    var findPhoneSuccess: Boolean = false
    var ackReceived: Boolean = false
    var ackReceived2: Boolean = false
    var pairingDone: Boolean = false
    var heartRateRetryCount: Int = 0
    var bloodOxygenSyncing: Boolean = false
    var firmwareAudioBtEnableSuccess: Boolean = false
    var ackPending:Boolean = false
    var handleTestResultReceived: Boolean = false
    var setDeviceTimeSuccess = false
    var autoTestConfigDone2: Boolean = false
    var firmwareLogEnableSuccess2 = false
    var ecgDone: Boolean = false
    /**
     *
     * 操作超时
     */
    private val commandTimeout: Long

    /**
     *
     * 命令延时
     */
    private val commandDelayMs: Long

    /**
     *
     * 设置连接接口
     */
    var connectionListener: BleConnectionListener? = null

    var firmwareVersionCallback: BleCallBack<String>? = null

    var integerCallBack: BleCallBack<Int>? = null

    var sportCmdCallBack: BleCallBack<SportCmdResponse>? = null

    /**
     * 已连接设备的最大传输单元
     */
    var mtu: Int = 0

    /**
     * 延时
     */
    private val connectInterval: Long

    private var gattCallback: BleGattCallback? = null

    private var bluetoothGatt: BluetoothGatt? = null

    private var mainHandler: Handler? = null
    private var callbackHandler: Handler? = null

    /**
     *
     * 启用步数数据通知
     */
    private fun enableStepsNotify() {
        setNotificationEnabled(
            true,
            GattInfo.NOTIFY_UPLOAD_SERVICE,
            GattInfo.TOTAL_STEPS_MEASUREMENT,
            GattInfo.DEFAULT_NOTIFY_ENABLE_DESCRIPTOR
        )
    }

    /**
     *
     * 启用睡眠数据通知
     */
    private fun enableSleepNotify() {
        setNotificationEnabled(
            true,
            GattInfo.NOTIFY_UPLOAD_SERVICE,
            GattInfo.SLEEP_INFO_CHAR,
            GattInfo.DEFAULT_NOTIFY_ENABLE_DESCRIPTOR
        )
    }

    /**
     *
     * 启用时间同步
     */
    private fun enableTimeSyncNotify() {
        setNotificationEnabled(
            true,
            GattInfo.SEDENTARY_SERVICE,
            GattInfo.TIME_SYNC_CHARACTERISTIC,
            GattInfo.DEFAULT_NOTIFY_ENABLE_DESCRIPTOR
        )
    }

    companion object {

        private fun sendDeviceTime(bleConnectHelper: BleConnectHelper) {
            bleConnectHelper.setDeviceTimeSuccess = false
            val currentTimestampSeconds =
                System.currentTimeMillis() / 1000 // 当前时间戳（秒）
            val timeZone = TimeZone.getDefault()
            val baseOffset = timeZone.rawOffset // 获取基础偏移量
            val timeZoneOffsetHours =
                (if (timeZone.inDaylightTime(Date(currentTimestampSeconds * 1000))) baseOffset + timeZone.dstSavings else baseOffset) / 3600000f // 转换成小时

            // 命令(1)+时间戳(4)+时区(4)
            val command = byteArrayOf(0x05.toByte())

            //时间戳
            val bytes1 = ByteUtils.long2Byte(currentTimestampSeconds, 4)
            //时区(浮点数)

            val bits: Int = timeZoneOffsetHours.toBits()
            val bytes = ByteArray(4)
            for (i in 0..3) {
                val offset: Int = (bytes.size - 1 - i) * 8
                bytes[i] = ((bits shr offset) and 0xFF).toByte()
            }

            val resultWriteToBootload = ByteArray(command.size + bytes1.size + bytes.size)
            System.arraycopy(command, 0, resultWriteToBootload, 0, command.size)
            System.arraycopy(bytes1, 0, resultWriteToBootload, command.size, bytes1.size)
            System.arraycopy(
                bytes, 0, resultWriteToBootload,
                command.size + bytes1.size, bytes.size
            )

            if (LogConfig.enabled) {
                Log.i("yy", "setDeviceTime start")
            }
            val serviceUUid = GattInfo.SEDENTARY_SERVICE

            bleConnectHelper.writeCharacteristic(
                serviceUUid,
                GattInfo.SEDENTARY_MEASUREMENT_CHARACTERISTIC,
                resultWriteToBootload
            )

            Thread.sleep(bleConnectHelper.commandDelayMs)
            while (!bleConnectHelper.setDeviceTimeSuccess && bleConnectHelper.isConnected() && bleConnectHelper.bluetoothGatt != null) {
                bleConnectHelper.writeCharacteristic(
                    serviceUUid,
                    GattInfo.SEDENTARY_MEASUREMENT_CHARACTERISTIC,
                    resultWriteToBootload
                )
                Thread.sleep(bleConnectHelper.commandDelayMs)
            }
            if (LogConfig.enabled) {
                Log.i("yy", "setDeviceTime end")
            }
        }

        private fun sendSystemCmd(bleConnectHelper: BleConnectHelper, type: Int) {
            bleConnectHelper.ackReceived = false
            if (LogConfig.enabled) {
                Log.i("yy", "setSystemCmdSuccess-->start type=$type")
            }
            val serviceUuid = GattInfo.SEDENTARY_SERVICE

            bleConnectHelper.writeCharacteristic(
                serviceUuid,
                GattInfo.SEDENTARY_MEASUREMENT_CHARACTERISTIC,
                byteArrayOf(0x1B, type.toByte())
            )
            Thread.sleep(bleConnectHelper.commandDelayMs)
            while (!bleConnectHelper.ackReceived && bleConnectHelper.isConnected() && bleConnectHelper.bluetoothGatt != null) {
                bleConnectHelper.writeCharacteristic(
                    serviceUuid,
                    GattInfo.SEDENTARY_MEASUREMENT_CHARACTERISTIC,
                    byteArrayOf(0x1B, type.toByte())
                )
                Thread.sleep(bleConnectHelper.commandDelayMs)

            }
            if (LogConfig.enabled) {
                Log.i("yy", "setSystemCmdSuccess-->end type=$type")
            }
        }

        /**
         * 获取处理测试结果
         */
        private fun sendRequestHandleTestResult(bleConnectHelper: BleConnectHelper, type: Int) {
            bleConnectHelper.handleTestResultReceived = false
            if (LogConfig.enabled) {
                Log.i("yy", "getHandleTestResult-->start")
            }
            val serviceUuid = GattInfo.SEDENTARY_SERVICE

            bleConnectHelper.writeCharacteristic(
                serviceUuid,
                GattInfo.SEDENTARY_MEASUREMENT_CHARACTERISTIC,
                byteArrayOf(0x19, type.toByte(), 0x05)
            )
            Thread.sleep(bleConnectHelper.commandDelayMs)
            while (!bleConnectHelper.handleTestResultReceived && bleConnectHelper.isConnected() && bleConnectHelper.bluetoothGatt != null) {
                bleConnectHelper.writeCharacteristic(
                    serviceUuid,
                    GattInfo.SEDENTARY_MEASUREMENT_CHARACTERISTIC,
                    byteArrayOf(0x19, type.toByte(), 0x05)
                )
                Thread.sleep(bleConnectHelper.commandDelayMs)

            }
            if (LogConfig.enabled) {
                Log.i("yy", "getHandleTestResult-->end")
            }
        }


        /**
         *
         * 推送联系人信息
         */
        private fun pushContacts2(bleConnectHelper: BleConnectHelper, data: List<ContactBean>) {
            bleConnectHelper.heartRateRetryCount = 0
            if (data.size > 10) {
                if (LogConfig.enabled) {
                    Log.i(
                        "yy",
                        "data.size=" + data.size + ">10," + "超过最大推送条数"
                    )
                }
                return
            }
            if (LogConfig.enabled) {
                Log.i("yy", "pushContactsIndex 000 datas.size=" + data.size)
            }
            if (data.isEmpty()) {
                val uuid1 = GattInfo.SEDENTARY_SERVICE
                val uuid2 = GattInfo.TIME_SYNC_CHARACTERISTIC
                bleConnectHelper.writeCharacteristic(uuid1, uuid2, byteArrayOf())
                Thread.sleep(bleConnectHelper.commandDelayMs)
                if (LogConfig.enabled) {
                    Log.i("yy", "pushContactsIndex=" + bleConnectHelper.heartRateRetryCount)
                }
                while (bleConnectHelper.heartRateRetryCount != 1 && bleConnectHelper.isConnected() && bleConnectHelper.bluetoothGatt != null) {
                    if (LogConfig.enabled) {
                        Log.i("yy", "pushContacts size = 0")
                    }
                    bleConnectHelper.writeCharacteristic(uuid1, uuid2, byteArrayOf())
                    Thread.sleep(bleConnectHelper.commandDelayMs)
                }
                return
            }

            var maxSizeForContact = bleConnectHelper.mtu - 3
            //通信协议头信息为5个字节
            maxSizeForContact = maxSizeForContact - 5

            // 每个联系人占31字节: 名字从偏移0开始, 电话从偏移13开始
            val all = ByteArray(data.size * 31)
            var index = 0
            for (d in data) {
                val nameStr: String = StringTruncator.truncate(d.name, 12)
                val nameBytes: ByteArray = nameStr.toByteArray(Charsets.UTF_8)

                val phoneStr: String = StringTruncator.truncate(d.phone, 17)
                val phoneBytes: ByteArray = phoneStr.toByteArray(Charsets.UTF_8)

                val offset = index * 31
                System.arraycopy(nameBytes, 0, all, offset, nameBytes.size)
                System.arraycopy(phoneBytes, 0, all, offset + 13, phoneBytes.size)

                index++
            }

            var size: Int
            if (all.size % maxSizeForContact == 0) {
                size = all.size / maxSizeForContact
            } else {
                size = (all.size / maxSizeForContact) + 1
            }

            var index2 = 1
            for (w in 1..(size)) {
                val v = byteArrayOf(0x10)
                val count = ByteUtils.long2Byte(size.toLong(), 2)
                val index = ByteUtils.long2Byte(index2.toLong(), 2)

                val flag: Boolean = index2 == size
                val length = if (flag) {
                    all.size - (index2 - 1) * maxSizeForContact
                } else {
                    maxSizeForContact
                }
                val vResult =
                    ByteArray(count.size + 1 + index.size + length)
                System.arraycopy(v, 0, vResult, 0, 1)
                System.arraycopy(count, 0, vResult, 1, count.size)
                System.arraycopy(index, 0, vResult, count.size + 1, index.size)
                System.arraycopy(
                    all,
                    (index2 - 1) * maxSizeForContact,
                    vResult,
                    count.size + 1 + index.size,
                    length
                )
                if (LogConfig.enabled) {
                    Log.i("yy", "index=$index2")
                }

                val uuid1 = GattInfo.SEDENTARY_SERVICE
                val uuid2 = GattInfo.TIME_SYNC_CHARACTERISTIC
                bleConnectHelper.writeCharacteristic(uuid1, uuid2, vResult)
                Thread.sleep(10)
                while (index2 != bleConnectHelper.heartRateRetryCount && bleConnectHelper.isConnected() && bleConnectHelper.bluetoothGatt != null) {
                    if (LogConfig.enabled) {
                        Log.i(
                            "yy",
                            "index=" + index2 + ",pushContactsIndex=" + bleConnectHelper.heartRateRetryCount
                        )
                    }
                    Thread.sleep(bleConnectHelper.commandTimeout)
                    bleConnectHelper.writeCharacteristic(uuid1, uuid2, vResult)
                    Thread.sleep(10)
                }
                Thread.sleep(bleConnectHelper.commandTimeout)
                index2++
            }
        }

        private fun sendHourAndSystem(bleConnectHelper: BleConnectHelper,hour: Int) {
            bleConnectHelper.bloodOxygenSyncing = false
            if (LogConfig.enabled) {
                Log.i("yy", "setHourAndSystem start")
            }
            val serviceUUid = GattInfo.SEDENTARY_SERVICE
            bleConnectHelper.writeCharacteristic(
                serviceUUid,
                GattInfo.SEDENTARY_MEASUREMENT_CHARACTERISTIC, byteArrayOf(
                    0x07, hour
                        .toByte()
                )
            )
            Thread.sleep(bleConnectHelper.commandDelayMs)
            while (!bleConnectHelper.bloodOxygenSyncing && bleConnectHelper.isConnected() && bleConnectHelper.bluetoothGatt != null) {
                bleConnectHelper.writeCharacteristic(
                    serviceUUid,
                    GattInfo.SEDENTARY_MEASUREMENT_CHARACTERISTIC, byteArrayOf(
                        0x07, hour
                            .toByte()
                    )
                )
                Thread.sleep(bleConnectHelper.commandDelayMs)
            }
            if (LogConfig.enabled) {
                Log.i("yy", "setHourAndSystem end")
            }
        }

        private fun sendFirmwareLogEnable(bleConnectHelper: BleConnectHelper,enable: Int) {
            bleConnectHelper.ecgDone = false
            if (LogConfig.enabled) {
                Log.i("yy", "setFirmwareLogEnable start")
            }
            val serviceUUid = GattInfo.SEDENTARY_SERVICE

            bleConnectHelper.writeCharacteristic(
                serviceUUid,
                GattInfo.SEDENTARY_MEASUREMENT_CHARACTERISTIC,
                byteArrayOf(0x81.toByte(), enable.toByte())
            )
            Thread.sleep(bleConnectHelper.commandDelayMs)
            while (!bleConnectHelper.ecgDone && bleConnectHelper.isConnected() && bleConnectHelper.bluetoothGatt != null) {
                bleConnectHelper.writeCharacteristic(
                    serviceUUid,
                    GattInfo.SEDENTARY_MEASUREMENT_CHARACTERISTIC,
                    byteArrayOf(0x81.toByte(), enable.toByte())
                )
                Thread.sleep(bleConnectHelper.commandDelayMs)
            }
            if (LogConfig.enabled) {
                Log.i("yy", "setFirmwareLogEnable end")
            }
        }

        private fun sendTemperatureSystem(bleConnectHelper: BleConnectHelper,temperatureSystem: Int) {
            bleConnectHelper.phoneCallSent = false
            if (LogConfig.enabled) {
                Log.i("yy", "setTemperatureSystem start")
            }

            val serviceUuid = GattInfo.SEDENTARY_SERVICE
            bleConnectHelper.writeCharacteristic(
                serviceUuid,
                GattInfo.SEDENTARY_MEASUREMENT_CHARACTERISTIC,
                byteArrayOf(0x14, temperatureSystem.toByte())
            )
            Thread.sleep(bleConnectHelper.commandDelayMs)
            while (!bleConnectHelper.phoneCallSent && bleConnectHelper.isConnected() && bleConnectHelper.bluetoothGatt != null) {
                bleConnectHelper.writeCharacteristic(
                    serviceUuid,
                    GattInfo.SEDENTARY_MEASUREMENT_CHARACTERISTIC,
                    byteArrayOf(0x14, temperatureSystem.toByte())
                )
                Thread.sleep(bleConnectHelper.commandDelayMs)

            }
            if (LogConfig.enabled) {
                Log.i("yy", "setTemperatureSystem end")
            }
        }
        private fun sendFirmwareAudioBtEnable(bleConnectHelper: BleConnectHelper,enable: Int) {
            bleConnectHelper.firmwareAudioBtEnableSuccess = false
            if (LogConfig.enabled) {
                Log.i("yy", "setFirmwareAudioBtEnable start")
            }

            val serviceUuid = GattInfo.SEDENTARY_SERVICE
            bleConnectHelper.writeCharacteristic(
                serviceUuid,
                GattInfo.SEDENTARY_MEASUREMENT_CHARACTERISTIC,
                byteArrayOf(0x16, enable.toByte())
            )
            Thread.sleep(bleConnectHelper.commandDelayMs)
            while (!bleConnectHelper.firmwareAudioBtEnableSuccess && bleConnectHelper.isConnected() && bleConnectHelper.bluetoothGatt != null) {
                bleConnectHelper.writeCharacteristic(
                    serviceUuid,
                    GattInfo.SEDENTARY_MEASUREMENT_CHARACTERISTIC,
                    byteArrayOf(0x16, enable.toByte())
                )
                Thread.sleep(bleConnectHelper.commandDelayMs)

            }
            if (LogConfig.enabled) {
                Log.i("yy", "setFirmwareAudioBtEnable end")
            }
        }

        private fun sendFindPhone(bleConnectHelper: BleConnectHelper,findPhone: Int) {
            bleConnectHelper.findPhoneSuccess = false
            if (LogConfig.enabled) {
                Log.i("yy", "setFindPhone start")
            }
            val serviceUuid = GattInfo.SEDENTARY_SERVICE

            bleConnectHelper.writeCharacteristic(
                serviceUuid,
                GattInfo.SEDENTARY_MEASUREMENT_CHARACTERISTIC,
                byteArrayOf(0x0B, findPhone.toByte())
            )
            Thread.sleep(bleConnectHelper.commandDelayMs)
            while (!bleConnectHelper.findPhoneSuccess && bleConnectHelper.isConnected() && bleConnectHelper.bluetoothGatt != null) {
                bleConnectHelper.writeCharacteristic(
                    serviceUuid,
                    GattInfo.SEDENTARY_MEASUREMENT_CHARACTERISTIC,
                    byteArrayOf(0x0B, findPhone.toByte())
                )
                Thread.sleep(bleConnectHelper.commandDelayMs)
            }
            if (LogConfig.enabled) {
                Log.i("yy", "setFindPhone end")
            }
        }

    }

}
