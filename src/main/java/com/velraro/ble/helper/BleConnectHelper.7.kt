package com.velraro.ble.helper

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothProfile
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.velraro.ble.bean.UserBean
import com.velraro.ble.remote.BleApi
import com.velraro.ble.remote.BleCallBack
import com.velraro.ble.remote.BleConnectionListener
import com.velraro.ble.remote.BlePushDataCallback
import gatt.GattInfo
import util.LogConfig
import util.ByteUtils
import java.io.File
import java.util.UUID

class BleConnectHelper : BleApi {

    private lateinit var bluetoothAdapter: BluetoothAdapter

    /** The connected.  */
    private var connected = false
    private var bluetoothGatt: BluetoothGatt? = null

    /** 请求的MTU大小 */
    private val requestMtuSize: Int = 512

    /** 当前MTU大小 */
    private var mtu: Int = 23

    /** 表盘分包重发等待时间 */
    private val commandTimeout: Long = 100L

    /** 指令重发等待时间 */
    private val commandDelayMs: Long = 500L

    private val scanPeriod: Long = 10_000L

    /**
     * Handler的作用是发送并处理Message或者Runnable的对象的，而Looper的作用是在线程中
     * 循环处理Message和Runnable的。
     */
    private val mainHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * Both handlers run on the main looper, so every listener and push callback arrives on the
     * main thread.
     */
    private val callbackHandler: Handler = Handler(Looper.getMainLooper())

    private var ackReceived = false
    private var dialPlatePushing = false

    /**
     * 应答指令收到标志
     */
    private var ackReceived2 = false

    private var bloodPressureDone = false

    /**
     * 应答指令收到标志
     */
    private var bloodPressureSyncing = false

    /**
     * 应答指令收到标志
     */
    private var bloodPressureNotified = false

    private var ackPending = false

    /**
     * 应答指令收到标志
     */
    private var pressureDone = false

    private var bodyTemperatureDone = false

    /**
     * 表盘已发送到第N步
     */
    private var dialWriteIndex = 0

    private var dialPlateNotifyAcked = false

    /**
     * 应答指令收到标志
     */
    private var dialPlateUploading = false

    /**
     * 应答指令收到标志
     */
    private var batteryLevelReady = false
    private var batteryCallBack: BleCallBack<Int>? = null

    /**
     * 用户信息 callback
     */
    private var userCallBack: BleCallBack<UserBean>? = null

    /**
     * intege callback
     */
    private var integerCallBack: BleCallBack<Int>? = null

    private lateinit var connectionListener: BleConnectionListener

    /**
     * 用于配置BLE的GATT并管理BLE的事件流。
     */
    private lateinit var gattCallback: gattCallback

    /**
     * Blocks the calling thread with Thread.sleep for every packet, so it must not run on the main
     * looper. Callbacks are posted to the main thread through callbackHandler.
     */
    private fun pushDialPlate2(filePath: String, callback: BlePushDataCallback) {
        enablePushDialPlateNotify()
        if (LogConfig.IS_DEBUG_LOG) {
            Log.i("yy", "pushDialPlate-->start")
        }
        // Returns without posting any callback when the flag is false. Nothing here waits for the
        // notify enabled on the line above, so the flag must already be set.
        if (!dialPlateNotifyAcked) {
            return
        }
        dialWriteIndex = 0

        val DEFAULT_PACK_DATA_LENGTH = 5 // 分包数据固定长度
        // Each packet carries a 5-byte prefix (1 command byte, 2-byte total, 2-byte index), and 3
        // bytes of the MTU go to ATT overhead, so the payload is mtu - 8. With the default mtu of
        // 23 that is 15 bytes; after a 512 MTU it is 504.
        val packageSize = mtu - 3 - DEFAULT_PACK_DATA_LENGTH
        val file = File(filePath)
        val dialPlatePackage = file.readBytes()
        // Rounds the packet count up. A 100-byte file with 15-byte payloads gives 7 packets, the
        // last holding 10 bytes. An empty file gives 0 packets, so only pushOverWatchStart is
        // posted.
        val total = if (dialPlatePackage.size % packageSize == 0) {
            dialPlatePackage.size / packageSize
        } else {
            dialPlatePackage.size / packageSize + 1
        }
        // 更新状态开始push
        callbackHandler.post {
            callback.pushOverWatchStart()
        }
        var progress = -1
        // Packet indices are 1-based, so the file offset is (index - 1) * packageSize.
        for (index in 1..total) {
            // 检测当前状态
            if (!isConnected() || bluetoothGatt == null) {// 断开连接、停止推送
                callbackHandler.post {
                    callback.pushOverWatchStop(true)
                }
                break
            }

            if (dialPlatePushing) {// 停止push
                callbackHandler.post {
                    callback.pushOverWatchStop(false)
                }
                break
            }
            val header = byteArrayOf(24)
            // Total and index each take 2 bytes, which limits a push to 65535 packets.
            val sizeBytes = ByteUtils.long2Byte(total.toLong(), 2)
            val indexBytes = ByteUtils.long2Byte(index.toLong(), 2)
            // 获取数据byte
            val dataLength = if (index == total) {
                dialPlatePackage.size - (index - 1) * packageSize
            } else {
                packageSize
            }
            val tempData = ByteArray(header.size + sizeBytes.size + indexBytes.size + dataLength)
            System.arraycopy(header, 0, tempData, 0, header.size)
            System.arraycopy(sizeBytes, 0, tempData, header.size, sizeBytes.size)
            System.arraycopy(indexBytes, 0, tempData, header.size + sizeBytes.size, indexBytes.size)
            System.arraycopy(
                dialPlatePackage,
                (index - 1) * packageSize,
                tempData,
                header.size + sizeBytes.size + indexBytes.size,
                dataLength
            )
            // 计算推送进度
            val progressTemp =
                ((index.toDouble() / total.toDouble()) * 100).toInt()
            // Posts progress only when the whole percentage changes, so large files do not flood
            // the main thread.
            if (progressTemp != progress) {
                progress = progressTemp
                callbackHandler.post {
                    callback.pushOverWatchProgress(progressTemp)
                }
            }
            // Completion is posted before the last packet is written and before its index is
            // confirmed.
            if (index == total) {
                // 发送推送完成状态
                callbackHandler.post {
                    callback.pushOverWatchComplete()
                }
            }

            if (LogConfig.IS_DEBUG_LOG) {
                Log.i("yy", "index=${index},total=${total}")
            }
            // 写数据
            writeCharacteristic(
                service = GattInfo.SEDENTARY_SERVICE,
                characteristic = GattInfo.TIME_SYNC_CHARACTERISTIC,
                data = tempData
            )
            Thread.sleep(10)
            // Resends the same packet every commandTimeout plus 10 ms until dialWriteIndex reaches
            // this index. There is no retry limit; only a disconnect or the dialPlatePushing flag
            // ends the wait.
            while (true) {
                if (index != dialWriteIndex) {
                    // 检测当前状态
                    if (!isConnected() || bluetoothGatt == null) {// 断开连接、停止推送
                        callbackHandler.post {
                            callback.pushOverWatchAbortStop()
                        }
                        // This only leaves the wait loop. Unless this was the last packet, the
                        // next outer iteration sees the same state and also posts
                        // pushOverWatchStop.
                        break
                    }

                    if (dialPlatePushing) {// 停止push
                        callbackHandler.post {
                            callback.pushOverWatchDeviceAbort()
                        }
                        break
                    }
                    if (LogConfig.IS_DEBUG_LOG) {
                        Log.i("yy", "index=${index},writeDialIndex=${dialWriteIndex}")
                    }
                    Thread.sleep(commandTimeout)
                    // 写数据
                    writeCharacteristic(
                        service = GattInfo.SEDENTARY_SERVICE,
                        characteristic = GattInfo.TIME_SYNC_CHARACTERISTIC,
                        data = tempData
                    )
                    Thread.sleep(10)
                } else {
                    break
                }
            }
            Thread.sleep(commandTimeout)
        }
        if (LogConfig.IS_DEBUG_LOG) {
            Log.i("yy", "pushDialPlate-->end")
        }
    }

    override fun setLanguage(type: Int) {
        // Clears the flag before the first write so an earlier acknowledgement cannot end this
        // wait. The write is then repeated every commandDelayMs until the flag is set or the link
        // drops, with no retry limit.
        bloodPressureSyncing = false
        if (LogConfig.IS_DEBUG_LOG) {
            Log.i("yy", "setLanguage start")
        }
        // The type is truncated to one byte; values above 255 wrap.
        val data = byteArrayOf(9, type.toByte())
        writeCharacteristic(
            service = GattInfo.SEDENTARY_SERVICE,
            characteristic = GattInfo.SEDENTARY_MEASUREMENT_CHARACTERISTIC,
            data = data
        )
        Thread.sleep(commandDelayMs)
        while (true) {
            if (!bloodPressureSyncing && isConnected() && bluetoothGatt != null) {
                writeCharacteristic(
                    service = GattInfo.SEDENTARY_SERVICE,
                    characteristic = GattInfo.SEDENTARY_MEASUREMENT_CHARACTERISTIC,
                    data = data
                )
                Thread.sleep(commandDelayMs)
            } else {
                break
            }
        }

        if (LogConfig.IS_DEBUG_LOG) {
            Log.i("yy", "setLanguage end")
        }
    }

    override fun setEcgTestEnable(isEnable: Boolean) {
        dialPlateUploading = false
        if (LogConfig.IS_DEBUG_LOG) {
            Log.i("yy", "setEcgTestEnable start")
        }
        val enable: Int = if (isEnable) {
            1
        } else {
            0
        }
        val data = byteArrayOf(18, enable.toByte())
        writeCharacteristic(
            service = GattInfo.SEDENTARY_SERVICE,
            characteristic = GattInfo.SEDENTARY_MEASUREMENT_CHARACTERISTIC,
            data = data
        )
        Thread.sleep(commandDelayMs)
        while (true) {
            if (!dialPlateUploading && isConnected() && bluetoothGatt != null) {
                writeCharacteristic(
                    service = GattInfo.SEDENTARY_SERVICE,
                    characteristic = GattInfo.SEDENTARY_MEASUREMENT_CHARACTERISTIC,
                    data = data
                )
                Thread.sleep(commandDelayMs)
            } else {
                break
            }
        }

        if (LogConfig.IS_DEBUG_LOG) {
            Log.i("yy", "setEcgTestEnable end")
        }
    }

    override fun setSportCmd(type: Int, isEnable: Boolean) {
        bloodPressureNotified = false
        if (LogConfig.IS_DEBUG_LOG) {
            Log.i("yy", "setSportCmd-->start type=$type,enable=${if (isEnable) 1 else 0}")
        }
        // Seconds since the epoch, packed into 4 bytes after the command, enable and type bytes,
        // giving a 7-byte frame.
        val time = System.currentTimeMillis() / 1000
        val timeBytes = ByteUtils.long2Byte(time, 4)
        val enable: Int = if (isEnable) {
            1
        } else {
            0
        }
        val data = byteArrayOf(
            26, enable.toByte(), type.toByte(),
            timeBytes[0], timeBytes[1], timeBytes[2], timeBytes[3]
        )
        writeCharacteristic(
            service = GattInfo.SEDENTARY_SERVICE,
            characteristic = GattInfo.SEDENTARY_MEASUREMENT_CHARACTERISTIC,
            data = data
        )
        Thread.sleep(commandDelayMs)
        while (true) {
            if (!bloodPressureNotified && isConnected() && bluetoothGatt != null) {
                writeCharacteristic(
                    service = GattInfo.SEDENTARY_SERVICE,
                    characteristic = GattInfo.SEDENTARY_MEASUREMENT_CHARACTERISTIC,
                    data = data
                )
                Thread.sleep(commandDelayMs)
            } else {
                break
            }
        }
        if (LogConfig.IS_DEBUG_LOG) {
            Log.i("yy", "setSportCmd-->end type=$type,enable=${if (isEnable) 1 else 0}")
        }
    }

    override fun getBatteryLevel(callBack: BleCallBack<Int>) {
        batteryCallBack = callBack
        batteryLevelReady = false

        if (LogConfig.IS_DEBUG_LOG) {
            Log.i("yy", "getBatteryLevel-->start")
        }
        // Reads first and checks afterwards, so at least one read is issued even when
        // disconnected. Reads repeat every commandDelayMs until batteryLevelReady is set.
        while (true) {
            readCharacteristic(
                service = GattInfo.BATTERY_SERVICE,
                characteristic = GattInfo.BATTERY_LEVEL_CHARACTERISTIC
            )
            Thread.sleep(commandDelayMs)
            if (batteryLevelReady || !isConnected() || bluetoothGatt == null) {
                break
            }
        }

        if (LogConfig.IS_DEBUG_LOG) {
            Log.i("yy", "getBatteryLevel-->end")
        }
    }

    override fun setUserInfo(userBean: UserBean) {
        pressureDone = false

        // 2字节 体重
        val weightBytes = byteArrayOf(
            (userBean.weight and 0xFF00 shr 8).toByte(),
            (userBean.weight and 0x00FF).toByte()
        )
        // 2字节 年
        val yearBytes = byteArrayOf(
            (userBean.year and 0xFF00 shr 8).toByte(),
            (userBean.year and 0x00FF).toByte()
        )

        if (LogConfig.IS_DEBUG_LOG) {
            Log.i("yy", "setUserInfo-->start userBean=$userBean")
        }
        // Height, sex, month and day are single bytes, so values above 255 wrap.
        val data = byteArrayOf(
            24,
            0x00,
            userBean.sex.toByte(),// 性别
            userBean.height.toByte(),// 身高
            weightBytes[0],
            weightBytes[1],
            yearBytes[0],
            yearBytes[1],
            userBean.month.toByte(),// 月
            userBean.day.toByte()// 日
        )
        writeCharacteristic(
            service = GattInfo.SEDENTARY_SERVICE,
            characteristic = GattInfo.SEDENTARY_MEASUREMENT_CHARACTERISTIC,
            data = data
        )
        Thread.sleep(commandDelayMs)
        while (true) {
            if (!pressureDone && isConnected() && bluetoothGatt != null) {
                writeCharacteristic(
                    service = GattInfo.SEDENTARY_SERVICE,
                    characteristic = GattInfo.SEDENTARY_MEASUREMENT_CHARACTERISTIC,
                    data = data
                )
                Thread.sleep(commandDelayMs)
            } else {
                break
            }
        }
        if (LogConfig.IS_DEBUG_LOG) {
            Log.i("yy", "setUserInfo-->end userBean=$userBean")
        }
    }

    override fun setUploadFeatureOnOff(dataByteArray: ByteArray) {
        ackReceived2 = false
        if (LogConfig.IS_DEBUG_LOG) {
            Log.i("yy", "notifyUploadFeatureOnOffStatus start")
        }
        // The array must hold at least 4 bytes, or indexing throws before anything is written.
        val data = byteArrayOf(
            23,
            dataByteArray[0],
            dataByteArray[1],
            dataByteArray[2],
            dataByteArray[3]
        )

        writeCharacteristic(
            service = GattInfo.SEDENTARY_SERVICE,
            characteristic = GattInfo.SEDENTARY_MEASUREMENT_CHARACTERISTIC,
            data = data
        )
        Thread.sleep(commandDelayMs)
        while (true) {
            if (!ackReceived2 && isConnected() && bluetoothGatt != null) {
                writeCharacteristic(
                    service = GattInfo.SEDENTARY_SERVICE,
                    characteristic = GattInfo.SEDENTARY_MEASUREMENT_CHARACTERISTIC,
                    data = data
                )
                Thread.sleep(commandDelayMs)
            } else {
                break
            }
        }
        if (LogConfig.IS_DEBUG_LOG) {
            Log.i("yy", "notifyUploadFeatureOnOffStatus end")
        }
    }

    fun onConnectionStateChange2(status: Int, newState: Int) {
        if (LogConfig.IS_DEBUG_LOG) {
            Log.d("yy", "Client  status = $status  newState = $newState")
        }
        when {
            // Only a successful status with a connected state returns without closing, because the
            // gatt stays in use for the MTU request. A clean disconnect falls through to close.
            status == BluetoothGatt.GATT_SUCCESS -> {
                when (newState) {
                    // 连接成功
                    BluetoothProfile.STATE_CONNECTED -> {
                        connected = true
                        callbackHandler.post {
                            notifyConnectionSuccess(this)
                        }
                        bluetoothGatt?.requestMtu(requestMtuSize)
                        return
                    }
                    // 断开成功
                    BluetoothProfile.STATE_DISCONNECTED -> {
                        connected = false
                        callbackHandler.post {
                            notifyDisconnectionOnPush(this)
                        }
                    }
                    // 未知情况
                    else -> return
                }
            }
            // A failing status while connected is treated as a dropped link: disconnect, notify,
            // then close below.
            connected -> { // 没有正常断开连接
                connected = false
                bluetoothGatt?.disconnect()
                callbackHandler.post {
                    notifyDisconnectionOnBusy(this)
                }
            }
            else -> { // 连接失败
                // A failure before any connection returns without calling close.
                callbackHandler.post {
                    notifyConnectionFailure(this)
                }
                return
            }
        }
        bluetoothGatt?.close()
    }

    fun enableSedentaryNotify() {
        setNotificationEnabled(
            true,
            GattInfo.SEDENTARY_SERVICE,
            GattInfo.SEDENTARY_MEASUREMENT_CHARACTERISTIC,
            GattInfo.DEFAULT_NOTIFY_ENABLE_DESCRIPTOR
        )
    }

    fun enableUploadNotify(isEnable: Boolean) {
        setNotificationEnabled(
            isEnable,
            GattInfo.NOTIFY_UPLOAD_SERVICE,
            GattInfo.SEGMENT_STEPS_MEASUREMENT,
            GattInfo.DEFAULT_NOTIFY_ENABLE_DESCRIPTOR
        )
    }

    fun enableBatteryNotify(isEnable: Boolean) {
        setNotificationEnabled(
            isEnable,
            GattInfo.BATTERY_SERVICE,
            GattInfo.BATTERY_LEVEL_CHARACTERISTIC,
            GattInfo.DEFAULT_NOTIFY_ENABLE_DESCRIPTOR
        )
    }

}
