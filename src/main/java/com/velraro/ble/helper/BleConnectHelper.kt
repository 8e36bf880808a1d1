package com.velraro.ble.helper

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattDescriptor
import android.content.Context
import android.os.Handler
import android.util.Log
import gatt.GattInfo
import com.velraro.ble.bean.BodyTemperatureBean
import com.velraro.ble.bean.DeviceInfoBean
import com.velraro.ble.bean.LastDataBean
import com.velraro.ble.bean.SegmentStepBean
import com.velraro.ble.bean.SleepBean
import com.velraro.ble.bean.SportBean
import com.velraro.ble.bean.TotalStepBean
import com.velraro.ble.bean.UserBean
import com.velraro.ble.remote.BleApi
import com.velraro.ble.remote.BleCallBack
import com.velraro.ble.remote.BleConnectionListener
import util.ByteUtil
import util.LogConfig

/**
 * Each sync and get method below blocks its calling thread, re-sending a request and sleeping
 * until a completion flag flips, the link drops or bluetoothGatt becomes null.
 */
class BleConnectHelper() : BleApi {

    companion object {
        const val CMD_UPLOAD_DIAL_PLATE = "CMD_UPLOAD_DIAL_PLATE"

        const val CMD_REQUEST_SYNC_TIME = "CMD_REQUEST_SYNC_TIME"

        const val CMD_TAKE_PICTURE = "CMD_TAKE_PICTURE"
        const val CMD_FIND_PHONE = "CMD_FIND_PHONE"
    }

    var context: Context? = null
    /**
     * Pause between repeated notification-enable requests in the sync loops; a device that
     * acknowledges on the third attempt holds the caller for about 1.5 s.
     */
    val connectInterval = 500L
    /**
     * Pause between repeated characteristic reads in the get loops, so five unanswered reads take
     * about 1 s.
     */
    val commandDelayMs = 200L
    var connectionListener: BleConnectionListener? = null

    var bluetoothGatt: BluetoothGatt? = null
    var bluetoothDevice: BluetoothDevice?  = null
    var bluetoothAdapter : BluetoothAdapter? = null

    var gattCallback: BleGattCallback? = null


    var userCallBack: BleCallBack<UserBean>? = null

    private var bodyTemperatureCallBackList: BleCallBack<List<BodyTemperatureBean>>? = null
    private var bodyTemperatureFinished = false

    /**
     * The flag is cleared before the callback is stored so that a true value from an earlier sync
     * cannot end this loop at once.
     */
    private fun syncBodyTemperatureData2(bleCallBack: BleCallBack<List<BodyTemperatureBean>>) {
        bodyTemperatureFinished = false
        this.bodyTemperatureCallBackList = bleCallBack
        if (LogConfig.isDebug) {
            Log.i("yy", "syncBodyTemperatureData start")
        }
        // A do-while sends the request at least once, even when the link is already down.
        do {
            enableUploadNotify2(true)
            Thread.sleep(connectInterval)
        } while (!bodyTemperatureFinished && isConnected() && bluetoothGatt != null)
        if (LogConfig.isDebug) {
            Log.i("yy", "syncBodyTemperatureData end")
        }
    }

    private var segmentStepCallBack: BleCallBack<List<SegmentStepBean>>? = null
    private var segmentStepDone = false

    private fun syncSegmentStepData2(bleCallBack: BleCallBack<List<SegmentStepBean>>) {
        segmentStepDone = false
        this.segmentStepCallBack = bleCallBack
        if (LogConfig.isDebug) {
            Log.i("yy", "syncSegmentStepData start")
        }
        do {
            enableUploadNotify(true)
            Thread.sleep(connectInterval)
        } while (!segmentStepDone && isConnected() && bluetoothGatt != null)
        if (LogConfig.isDebug) {
            Log.i("yy", "syncSegmentStepData end")
        }
    }

    private var sleepCallBack: BleCallBack<List<SleepBean>>? = null
    private var sleepDone = false

    private fun syncSleepData2(bleCallBack: BleCallBack<List<SleepBean>>) {
        sleepDone = false
        this.sleepCallBack = bleCallBack
        if (LogConfig.isDebug) {
            Log.i("yy", "syncSleepData start")
        }
        do {
            enableSleepNotify()
            Thread.sleep(connectInterval)
        } while (!sleepDone && isConnected() && bluetoothGatt != null)

        if (LogConfig.isDebug) {
            Log.i("yy", "syncSleepData end")
        }
    }

    private var sportCallBack: BleCallBack<SportBean>? = null

    private var sportDone = false

    /**
     * Shares its trigger with syncBodyTemperatureData2: both wait on the same descriptor write, so
     * one successful write ends either loop.
     */
    private fun syncSportData2(bleCallBack: BleCallBack<SportBean>) {
        sportDone = false
        this.sportCallBack = bleCallBack
        if (LogConfig.isDebug) {
            Log.i("yy", "syncSportData start")
        }
        do {
            enableUploadNotify2(true)
            Thread.sleep(connectInterval)
        } while (!sportDone && isConnected() && bluetoothGatt != null)
        if (LogConfig.isDebug) {
            Log.i("yy", "syncSportData end")
        }
    }

    private var totalStepCallBack: BleCallBack<List<TotalStepBean>>? = null
    private var totalStepDone = false

    private fun syncTotalStepData2(bleCallBack: BleCallBack<List<TotalStepBean>>) {
        totalStepDone = false
        this.totalStepCallBack = bleCallBack
        if (LogConfig.isDebug) {
            Log.i("yy", "syncTotalStepData start")
        }
        do {
            enableStepsNotify()
            Thread.sleep(connectInterval)
        } while (!totalStepDone && isConnected() && bluetoothGatt != null)
        if (LogConfig.isDebug) {
            Log.i("yy", "syncTotalStepData end")
        }
    }

    private var deviceInfoCallback: BleCallBack<DeviceInfoBean>? = null
    private var deviceInfoDone = false

    /**
     * Repeats the read every commandDelayMs until deviceInfoDone is true or the link is lost, so a
     * slow reply can receive several identical read requests.
     */
    private fun getDeviceInfo2(bleCallBack: BleCallBack<DeviceInfoBean>) {
        this.deviceInfoCallback = bleCallBack
        deviceInfoDone = false
        if (LogConfig.isDebug) {
            Log.i("yy", "getDeviceInfo-->start")
        }
        do {
            readCharacteristic(
                GattInfo.NOTIFY_UPLOAD_SERVICE,
                GattInfo.SLEEP_INFO_CHAR
            )
            Thread.sleep(commandDelayMs)

        } while (!deviceInfoDone && isConnected() && bluetoothGatt != null)
        if (LogConfig.isDebug) {
            Log.i("yy", "getDeviceInfo-->end")
        }
    }

    private var deviceNameCallBack: BleCallBack<String>? = null
    private var deviceNameDone = false

    private fun getDeviceName2(bleCallBack: BleCallBack<String>) {
        this.deviceNameCallBack = bleCallBack
        deviceNameDone = false
        if (LogConfig.isDebug) {
            Log.i("yy", "getDeviceName-->start")
        }
        do {
            readCharacteristic(
                GattInfo.DEVICE_INFO_SERVICE,
                GattInfo.DEVICE_NAME_CHARACTERISTIC
            )
            Thread.sleep(commandDelayMs)

        } while (!deviceNameDone && isConnected() && bluetoothGatt != null)
        if (LogConfig.isDebug) {
            Log.i("yy", "getDeviceName-->end")
        }
    }

    private var firmwareVersionCallback: BleCallBack<String>? = null
    private var firmwareVersionDone = false

    private fun getDeviceSoftWareVersion2(bleCallBack: BleCallBack<String>) {
        this.firmwareVersionCallback = bleCallBack
        firmwareVersionDone = false
        if (LogConfig.isDebug) {
            Log.i("yy", "getDeviceSoftWareVersion-->start")
        }
        do {
            readCharacteristic(
                GattInfo.DEVICE_INFO_SERVICE,
                GattInfo.SOFTWARE_VERSION_CHARACTERISTIC
            )
            Thread.sleep(commandDelayMs)

        } while (!firmwareVersionDone && isConnected() && bluetoothGatt != null)
        if (LogConfig.isDebug) {
            Log.i("yy", "getDeviceSoftWareVersion-->end")
        }
    }

    private var dialPlateIdCallBack: BleCallBack<String>? = null
    private var dialPlateIdDone = false

    /**
     * Unlike the other reads, this one targets the segment-steps characteristic, whose descriptor
     * write also sets segmentStepDone and the config flags.
     */
    private fun getDialPlateId2(bleCallBack: BleCallBack<String>) {
        dialPlateIdDone = false
        this.dialPlateIdCallBack = bleCallBack
        if (LogConfig.isDebug) {
            Log.i("yy", "getDialPlateId start")
        }
        do {
            readCharacteristic(
                GattInfo.NOTIFY_UPLOAD_SERVICE,
                GattInfo.SEGMENT_STEPS_MEASUREMENT
            )
            Thread.sleep(commandDelayMs)
        } while (!dialPlateIdDone && isConnected() && bluetoothGatt != null)
        if (LogConfig.isDebug) {
            Log.i("yy", "getDialPlateId end")
        }
    }

    private var lastDataCallBack: BleCallBack<LastDataBean>? = null
    private var lastDataDone = false

    private fun getLastData2(bleCallBack: BleCallBack<LastDataBean>) {
        this.lastDataDone = false
        this.lastDataCallBack = bleCallBack
        if (LogConfig.isDebug) {
            Log.i("yy", "getLastData start")
        }
        do {
            readCharacteristic(
                GattInfo.NOTIFY_UPLOAD_SERVICE,
                GattInfo.NOTIFY_UPLOAD_CHARACTERISTIC
            )
            Thread.sleep(commandDelayMs)
        } while (!lastDataDone && isConnected() && bluetoothGatt != null)
        if (LogConfig.isDebug) {
            Log.i("yy", "getLastData end")
        }
    }

    /**
     * Completion flags set only by descriptorWrite after a successful write on the matching
     * characteristic; a loop stays pending until its flag is true.
     */
    private var batteryDone = false
    private var uploadNotifyDone = false
    private var ecgNotifyDone = false
    private var autoHeartDone = false
    private var ecgDone = false
    private var autoBloodOxygenDone = false
    private var autoBloodPressureDone = false
    private var segmentNotifyDone = false
    private var featureConfigDone = false
    private var commandReplyDone = false
    private var userInfoDone = false
    private var handleTestResultDone = false
    private var integerReplyDone = false
    private var sportCmdDone = false
    private var hrsCmdDone = false
    private var autoTestConfigDone = false
    private var autoHrvDone = false
    private var autoPressureDone = false

    /**
     * Only logs, and only in debug builds; no flag changes here, so a descriptor read never ends
     * any waiting loop.
     */
    private fun descriptorRead(status: Int, descriptor: BluetoothGattDescriptor?) {
        if (status != BluetoothGatt.GATT_SUCCESS) {
            // Missing read permission gets its own message; every other failure reports the raw
            // status.
            val msg = if (status != BluetoothGatt.GATT_READ_NOT_PERMITTED) {
                "读取描述失败 status = $status"
            } else {
                "无读取权限"
            }
            if (LogConfig.isDebug) {
                Log.i("yy", msg)
            }
        } else if (descriptor != null) {
            val value = ByteUtil.bytesToString(descriptor.value)
            val uuid = descriptor.uuid
            // the read result text is built but not logged
            "描述读取 DescriptorUUID = $uuid"
            " ,描述值 = $value"
        }
    }

    /**
     * Flags change only on GATT_SUCCESS with a non-null descriptor; a failed write leaves them
     * false, so the matching loop keeps retrying until disconnect.
     */
    private fun descriptorWrite(status: Int, descriptor: BluetoothGattDescriptor?) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            if (descriptor != null) {
                val builder = StringBuilder()
                    .append("描述characteristic=${descriptor.characteristic.uuid}")
                val uuid = descriptor.uuid
                val msg = "descriptorWrite-->data=" +
                        builder.append("描述写入 DescriptorUUID = $uuid")
                            .append(" ,写入值 = ${ByteUtil.bytesToString(descriptor.value)}")
                if (LogConfig.isDebug) {
                    Log.i("yy", msg)
                }
                // once the notification descriptor is written, the waiting loops for that characteristic may stop
                when (descriptor.characteristic.uuid) {
                    GattInfo.SLEEP_INFO_CHAR -> sleepDone = true
                    GattInfo.AUTO_HEART_CHAR -> autoHeartDone = true
                    GattInfo.BLOOD_OXYGEN_CHAR -> autoBloodOxygenDone = true
                    GattInfo.BLOOD_PRESSURE_CHAR -> autoBloodPressureDone = true
                    // A single write here ends the sport and body temperature loops together,
                    // since both enable notifications through enableUploadNotify2.
                    GattInfo.NOTIFY_UPLOAD_CHARACTERISTIC -> {
                        sportDone = true
                        uploadNotifyDone = true
                        bodyTemperatureFinished = true
                    }
                    GattInfo.TOTAL_STEPS_MEASUREMENT -> totalStepDone = true
                    // One successful write on this characteristic marks segment steps and every
                    // listed config and command flag done at the same moment.
                    GattInfo.SEGMENT_STEPS_MEASUREMENT -> {
                        segmentStepDone = true
                        segmentNotifyDone = true
                        featureConfigDone = true
                        commandReplyDone = true
                        userInfoDone = true
                        handleTestResultDone = true
                        integerReplyDone = true
                        sportCmdDone = true
                        hrsCmdDone = true
                        autoTestConfigDone = true
                        autoHrvDone = true
                        autoPressureDone = true
                    }
                    GattInfo.BATTERY_LEVEL_CHAR -> batteryDone = true
                    // Both ECG flags are set together, so neither can be true while the other is
                    // still false.
                    GattInfo.ECG_CHAR -> {
                        ecgNotifyDone = true
                        ecgDone = true
                    }
                }
            }
        } else {
            val msg = "描述写入失败 status = $status"
            if (LogConfig.isDebug) {
                Log.i("yy", msg)
            }
        }
    }


}
