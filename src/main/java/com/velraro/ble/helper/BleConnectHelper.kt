/*
 * Manages one BLE GATT client for a wearable device: it connects, negotiates a larger MTU,
 * discovers services, subscribes characteristics, writes opcode frames and chunked payloads, and
 * turns notifications and reads into bean objects for BleCallBack listeners. Each BleApi call
 * hands a worker to commandHandler, and the worker writes, reads or subscribes, then polls a
 * completion flag or frame index field. Those fields are set on the mainHandler thread by
 * handleCharacteristicWrite (keyed on the first byte of the completed write), by descriptorWrite
 * (keyed on the characteristic), and by the read and notification parsers, which post finished
 * results to callbackHandler on the context's main looper. Workers can only find their
 * characteristic once connection has succeeded and service discovery has finished. They stop
 * retrying once connected is false or bluetoothGatt is null.
 */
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
import util.ByteUtils
import util.LogConfig
import com.velraro.ble.bean.AutoBloodOxygenBean
import com.velraro.ble.bean.AutoBloodPressureBean
import com.velraro.ble.bean.AutoHRVBean
import com.velraro.ble.bean.AutoHeartBean
import com.velraro.ble.bean.AutoTestConfig
import com.velraro.ble.bean.EcgBean
import com.velraro.ble.bean.FeatureConfigBean
import com.velraro.ble.bean.HRSCmdResponse
import com.velraro.ble.bean.HandleTestResultBean
import com.velraro.ble.bean.SportCmdResponse
import android.bluetooth.BluetoothGattCharacteristic
import com.velraro.ble.bean.AutoPressureBean
import java.util.UUID
import com.velraro.ble.bean.SleepDetailBean
import com.velraro.ble.bean.SleepHeaderBean
import com.velraro.ble.bean.SportDetailBean
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.text.Charsets
import com.velraro.ble.bean.ContactBean
import util.StringTruncator
import java.util.TimeZone
import util.DataDecoder
import java.util.ArrayList
import android.bluetooth.BluetoothProfile
import android.os.Looper
import com.velraro.ble.remote.BlePushDataCallback
import java.io.File
import com.velraro.ble.bean.CustomDialConfigBean
import com.velraro.ble.bean.IncomingCallNotificationBean
import com.velraro.ble.bean.MessageBean
import android.widget.Toast
import com.velraro.ble.bean.ClockReminderBean
import com.velraro.ble.bean.DrinkWaterReminderBean
import com.velraro.ble.bean.HandScreenBean
import com.velraro.ble.bean.NotDisturbBean
import com.velraro.ble.bean.ThirdAppNotificationBean
import util.ToastHolder
import android.os.HandlerThread
import com.velraro.ble.bean.SedentaryReminderBean
import com.velraro.ble.bean.WeatherBean
import java.util.Calendar
import kotlin.jvm.internal.Ref
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothGattCallback


/**
 * Each sync and get method below blocks its calling thread, re-sending a request and sleeping
 * until a completion flag flips, the link drops or bluetoothGatt becomes null.
 *
 * Public commands are queued on commandHandler, and GATT callbacks are forwarded to mainHandler,
 * so each side runs one task at a time in posting order.
 */
class BleConnectHelper(var mContext: Context) : BleApi {

    /**
     * Holds the command strings handed to settingInfoCallback and worker functions that take the
     * helper as a parameter. Because they sit inside the class, they read and write its private
     * flags and callbacks directly, exactly as member functions would.
     */
    companion object {
        /**
         * Sent through settingInfoCallback by pushDialPlateSuccess when a
         * NOTIFY_UPLOAD_CHARACTERISTIC notification starts with 11.
         */
        const val CMD_UPLOAD_DIAL_PLATE = "CMD_UPLOAD_DIAL_PLATE"

        /**
         * Sent through settingInfoCallback by notifySyncTime when the device notifies opcode 0x05
         * on the command characteristic, as routed by handleDeviceCommand.
         */
        const val CMD_REQUEST_SYNC_TIME = "CMD_REQUEST_SYNC_TIME"

        /**
         * Sent through settingInfoCallback when a NOTIFY_UPLOAD_CHARACTERISTIC notification starts
         * with 9.
         */
        const val CMD_TAKE_PICTURE = "CMD_TAKE_PICTURE"
        /**
         * Sent by notifyFindPhone, which is reached both from command opcode 0x0B and from a
         * segment-steps notification whose first byte is 11.
         */
        const val CMD_FIND_PHONE = "CMD_FIND_PHONE"

    // Each helper keeps re-issuing its request until the matching flag is set by a response
    // or the connection is lost.

        fun requestProtocolVersion(bleConnectHelper: BleConnectHelper, bleCallBack: BleCallBack<String>) {
            // Unlike the polling helpers, this makes one read of TOTAL_STEPS_MEASUREMENT.
            // handleCharacteristicRead treats a 13-byte reply from that characteristic as the
            // protocol version, and notifyProtocolVersion sets protocolVersionDone on the callback
            // thread.
            Log.i("yy", "getProtocolVersion 00")
            bleConnectHelper.protocolVersionCallback = bleCallBack
            bleConnectHelper.protocolVersionDone = false
            bleConnectHelper.readCharacteristic(GattInfo.NOTIFY_UPLOAD_SERVICE, GattInfo.TOTAL_STEPS_MEASUREMENT)

            // The wait is a fixed two seconds rather than a loop. If no 13-byte reply has been
            // decoded by then, the callback receives an empty string. A reply of any other length
            // never sets the flag, so it also ends here with an empty string.
            Thread.sleep(2000)
            Log.i("yy", "getProtocolVersion 11")
            if (!bleConnectHelper.protocolVersionDone)
                bleConnectHelper.protocolVersionCallback?.result("")

        }


        /**
         * Installs the callback that dispatchNotification's type-15 branch feeds, then
         * re-subscribes the segment-steps characteristic every connectInterval (500 ms). The loop
         * ends when descriptorWrite sees a successful write on that characteristic, which sets
         * this flag together with many sibling flags, or when the link is gone.
         */
        fun listenAutoTestConfig2(bleConnectHelper: BleConnectHelper, bleCallBack: BleCallBack<List<AutoTestConfig>>) {
            bleConnectHelper.autoTestConfigCallback = bleCallBack
            bleConnectHelper.autoTestConfigDone = false
            if (LogConfig.enabled) Log.i("yy", "listenAutoTestConfig start")
            do {
                bleConnectHelper.enableUploadNotify(true)
                Thread.sleep(bleConnectHelper.connectInterval)
            } while (!bleConnectHelper.autoTestConfigDone && bleConnectHelper.isConnected() && bleConnectHelper.bluetoothGatt != null)
            if (LogConfig.enabled) Log.i("yy", "listenAutoTestConfig end")
        }

        /**
         * A null callback turns battery notifications off and a non-null one turns them on. In
         * both cases a successful descriptor write on BATTERY_LEVEL_CHARACTERISTIC sets
         * batteryLevelDone and ends the loop. Incoming levels reach batteryLevelCallback through
         * notifyBatteryLevelChange, masked to 0..255.
         */
        fun listenBatteryLevel2(bleConnectHelper: BleConnectHelper, batteryLevelCallback: BleCallBack<Int>?) {
            bleConnectHelper.batteryLevelCallback = batteryLevelCallback
            bleConnectHelper.batteryLevelDone = false
            if (LogConfig.enabled) Log.i("yy", "listenBatteryLevel-->start")
            if (batteryLevelCallback == null) {
                do {
                    bleConnectHelper.enableBatteryNotify(false)
                    Thread.sleep(bleConnectHelper.connectInterval)
                } while (!bleConnectHelper.batteryLevelDone && bleConnectHelper.isConnected() && bleConnectHelper.bluetoothGatt != null && batteryLevelCallback == null)
            } else
            do {
                bleConnectHelper.enableBatteryNotify(true)
                Thread.sleep(bleConnectHelper.connectInterval)
            } while (!bleConnectHelper.batteryLevelDone && bleConnectHelper.isConnected() && bleConnectHelper.bluetoothGatt != null && batteryLevelCallback != null)
            if (LogConfig.enabled) Log.i("yy", "listenBatteryLevel-->end")

        }

        /**
         * The ECG characteristic feeds both ecgCallBack and autoEcgCallback through
         * deliverEcgData. Its descriptor write sets both ecgTestDone and autoEcgDone, so this loop
         * and syncAutoEcgData2 finish on the same event.
         */
        fun listenEcgTestData2(bleConnectHelper: BleConnectHelper, bleCallBack: BleCallBack<List<EcgBean>>) {
            bleConnectHelper.ecgTestDone = false
            bleConnectHelper.ecgCallBack = bleCallBack
            if (LogConfig.enabled) Log.i("yy", "listenEcgTestData start")
            do {
                bleConnectHelper.enableEcgNotify()
                Thread.sleep(bleConnectHelper.connectInterval)
            } while (!bleConnectHelper.ecgTestDone && bleConnectHelper.isConnected() && bleConnectHelper.bluetoothGatt != null)
            if (LogConfig.enabled) Log.i("yy", "listenEcgTestData end")
        }

        /**
         * Feature packets are segment-steps notifications whose first byte is 6, 7, 8, 9 or 0x81,
         * and they go to featureConfigCallBack. Passing null disables notifications on that
         * characteristic, so every other listener that relies on it stops receiving data as well.
         */
        fun listenFeatureOnOffStatus2(bleConnectHelper: BleConnectHelper, featureConfigCallBack: BleCallBack<FeatureConfigBean>?) {
            bleConnectHelper.featureConfigCallBack = featureConfigCallBack
            bleConnectHelper.featureOnOffDone = false
            if (LogConfig.enabled) Log.i("yy", "listenFeatureOnOffStatus start")
            if (featureConfigCallBack == null) {
                do {
                    bleConnectHelper.enableUploadNotify(false)
                    Thread.sleep(bleConnectHelper.connectInterval)
                } while (!bleConnectHelper.featureOnOffDone && bleConnectHelper.isConnected() && bleConnectHelper.bluetoothGatt != null && featureConfigCallBack == null)
            } else
            do {
                bleConnectHelper.enableUploadNotify(true)
                Thread.sleep(bleConnectHelper.connectInterval)
            } while (!bleConnectHelper.featureOnOffDone && bleConnectHelper.isConnected() && bleConnectHelper.bluetoothGatt != null && featureConfigCallBack != null)
            if (LogConfig.enabled) Log.i("yy", "listenFeatureOnOffStatus end")

        }

        /**
         * Writes [0x18, 0x01] and waits only for the local write completion, which
         * handleCharacteristicWrite marks from the 0x18 first byte. Nothing here reads a reply.
         * User data is decoded only from type-12 segment-steps notifications, which reach
         * userCallBack when listenUserInfo has set it.
         */
        fun getUserInfo2(bleConnectHelper: BleConnectHelper) {
            bleConnectHelper.getUserInfoAcked = false
            if (LogConfig.enabled) Log.i("yy", "getUserInfo-->start")

            bleConnectHelper.writeCharacteristic(
                GattInfo.COMMAND_SERVICE,
                GattInfo.COMMAND_CHARACTERISTIC,
                byteArrayOf(0x18, 0x01)
            )
            // The pause gives handleCharacteristicWrite, which runs on mainHandler, time to set
            // the flag before the retry check. Without it the same command would go out twice
            // almost at once. Every send helper below follows this write, sleep, check and resend
            // pattern.
            Thread.sleep(bleConnectHelper.commandDelayMs)
            while (!bleConnectHelper.getUserInfoAcked && bleConnectHelper.isConnected() && bleConnectHelper.bluetoothGatt != null) {
                bleConnectHelper.writeCharacteristic(
                    GattInfo.COMMAND_SERVICE,
                    GattInfo.COMMAND_CHARACTERISTIC,
                    byteArrayOf(0x18, 0x01)
                )
                Thread.sleep(bleConnectHelper.commandDelayMs)
            }
            if (LogConfig.enabled) Log.i("yy", "getUserInfo-->end")
        }

        /**
         * HRS results are type-14 notifications on the segment-steps characteristic.
         * dispatchNotification decodes them into HRSCmdResponse and delivers them through
         * notifyHrsCmd. The callback stays set, so every later response is delivered too.
         */
        fun listenHRSCmd2(bleConnectHelper: BleConnectHelper, hrsCmdCb: BleCallBack<HRSCmdResponse>?) {
            bleConnectHelper.hrsCmdCallback = hrsCmdCb
            bleConnectHelper.hrsCmdDone = false
            if (LogConfig.enabled) Log.i("yy", "listenHRSCmd-->start")
            do {
                bleConnectHelper.enableUploadNotify(true)
                Thread.sleep(bleConnectHelper.connectInterval)
            } while (!bleConnectHelper.hrsCmdDone && bleConnectHelper.isConnected() && bleConnectHelper.bluetoothGatt != null)
            if (LogConfig.enabled) Log.i("yy", "listenHRSCmd-->end")
        }

        /**
         * Results arrive as type-10 notifications on the segment-steps characteristic. The request
         * that asks the device for them goes out separately through getHandleTestResult.
         */
        fun listenHandleTestResult2(bleConnectHelper: BleConnectHelper, handleTestResultCallback: BleCallBack<HandleTestResultBean>?) {

            bleConnectHelper.handleTestResultCallback = handleTestResultCallback
            bleConnectHelper.handleTestResultDone = false
            if (LogConfig.enabled) Log.i("yy", "listenHandleTestResult-->start")
            do {
                bleConnectHelper.enableUploadNotify(true)
                Thread.sleep(bleConnectHelper.connectInterval)
            } while (!bleConnectHelper.handleTestResultDone && bleConnectHelper.isConnected() && bleConnectHelper.bluetoothGatt != null)
            if (LogConfig.enabled) Log.i("yy", "listenHandleTestResult-->end")

        }

        /**
         * Uses enableUploadNotify2, so it subscribes NOTIFY_UPLOAD_CHARACTERISTIC, whose first
         * bytes 8, 9 and 11 produce settingInfoCallback values. Command-characteristic opcodes
         * 0x05 and 0x0B also land in this callback. A null callback disables that characteristic,
         * which syncSportData2 and syncBodyTemperatureData2 also depend on.
         */
        fun listenSettingInfo2(bleConnectHelper: BleConnectHelper, settingInfoCallback: BleCallBack<String>?) {
            bleConnectHelper.settingInfoCallback = settingInfoCallback
            bleConnectHelper.settingInfoDone = false
            if (LogConfig.enabled) Log.i("yy", "listenSettingInfo start")
            if (settingInfoCallback == null)
                do {
                    bleConnectHelper.enableUploadNotify2(false)
                    Thread.sleep(bleConnectHelper.connectInterval)
                } while (!bleConnectHelper.settingInfoDone && bleConnectHelper.isConnected() && bleConnectHelper.bluetoothGatt != null && settingInfoCallback == null)
            else
            do {
                bleConnectHelper.enableUploadNotify2(true)
                Thread.sleep(bleConnectHelper.connectInterval)
            } while (!bleConnectHelper.settingInfoDone && bleConnectHelper.isConnected() && bleConnectHelper.bluetoothGatt != null && settingInfoCallback != null)
            if (LogConfig.enabled) Log.i("yy", "listenSettingInfo end")
        }


        /**
         * Type-13 notifications decode to SportCmdResponse. dispatchNotification clears
         * sportCmdCallBack after delivering one, so each call to this function yields at most one
         * response.
         */
        fun listenSportCmd2(bleConnectHelper: BleConnectHelper, sportCmdCallBack: BleCallBack<SportCmdResponse>?) {

            bleConnectHelper.sportCmdCallBack = sportCmdCallBack
            bleConnectHelper.sportCmdDone = false
            if (LogConfig.enabled) Log.i("yy", "listenSportCmd-->start")
            do {
                bleConnectHelper.enableUploadNotify(true)
                Thread.sleep(bleConnectHelper.connectInterval)
            } while (!bleConnectHelper.sportCmdDone && bleConnectHelper.isConnected() && bleConnectHelper.bluetoothGatt != null)
            if (LogConfig.enabled) Log.i("yy", "listenSportCmd-->end")

        }


        /**
         * System commands are opcodes the device sends on the command characteristic other than
         * 0x05 and 0x0B, and they reach systemCmdCallback through handleDeviceCommand. This loop
         * subscribes the segment-steps characteristic, and that descriptor write sets
         * systemCmdDone.
         */
        fun listenSystemCmd2(bleConnectHelper: BleConnectHelper, systemCmdCallback: BleCallBack<Int>?) {
            bleConnectHelper.systemCmdCallback = systemCmdCallback
            bleConnectHelper.systemCmdDone = false
            if (LogConfig.enabled) Log.i("yy", "listenSystemCmd-->start")
            do {
                bleConnectHelper.enableUploadNotify(true)
                Thread.sleep(bleConnectHelper.connectInterval)
            } while (!bleConnectHelper.systemCmdDone && bleConnectHelper.isConnected() && bleConnectHelper.bluetoothGatt != null)
            if (LogConfig.enabled) Log.i("yy", "listenSystemCmd-->end")
        }


        /**
         * Type-12 notifications whose second byte is 1 become UserBean values for this callback.
         * Packets with any other second byte are dropped in dispatchNotification.
         */
        fun listenUserInfo2(bleConnectHelper: BleConnectHelper, callBack: BleCallBack<UserBean>?) {
            bleConnectHelper.userCallBack = callBack
            bleConnectHelper.userInfoDone = false
            if (LogConfig.enabled) Log.i("yy", "listenUserInfo-->start")
            do {
                bleConnectHelper.enableUploadNotify(true)
                Thread.sleep(bleConnectHelper.connectInterval)
            } while (!bleConnectHelper.userInfoDone && bleConnectHelper.isConnected() && bleConnectHelper.bluetoothGatt != null)
            if (LogConfig.enabled) Log.i("yy", "listenUserInfo-->end")
        }

        /**
         * Writes an empty payload to the DFU characteristic. handleCharacteristicWrite treats any
         * successful write there as the switch having taken: it sets bootSwitchSuccess and posts
         * deliverSwitchToBootResult. The callback therefore fires from the write completion, not
         * from a device reply.
         */
        fun switchToBoot2(bleConnectHelper: BleConnectHelper, switchToBootCallBack: BleCallBack<Boolean>) {
            bleConnectHelper.bootSwitchSuccess = false
            bleConnectHelper.switchToBootCallBack = switchToBootCallBack
            bleConnectHelper.writeCharacteristic(GattInfo.DFU_OTA_SERVICE, GattInfo.DFU_OTA_CHARACTERISTIC, byteArrayOf())
            Thread.sleep(bleConnectHelper.commandDelayMs)
            while (!bleConnectHelper.bootSwitchSuccess && bleConnectHelper.isConnected() && bleConnectHelper.bluetoothGatt != null) {
                if (LogConfig.enabled)
                    Log.i("yy", "switchToBoot-->switchToBootSuccess=${bleConnectHelper.bootSwitchSuccess}")
                bleConnectHelper.writeCharacteristic(
                    GattInfo.DFU_OTA_SERVICE,
                    GattInfo.DFU_OTA_CHARACTERISTIC,
                    byteArrayOf()
                )
                Thread.sleep(bleConnectHelper.commandDelayMs)
            }
            if (LogConfig.enabled) Log.i("yy", "switchToBoot end-->switchToBootSuccess=${bleConnectHelper.bootSwitchSuccess}")
        }

        /**
         * Enabling BLOOD_OXYGEN_CHAR notifications is the whole request. The loop ends on the
         * descriptor write, not on data arrival, so samples and the callback can come after this
         * function returns.
         */
        fun syncAutoBloodOxygenData2(bleConnectHelper: BleConnectHelper, autoBloodOxygenCallback: BleCallBack<List<AutoBloodOxygenBean>>) {
            bleConnectHelper.autoBloodOxygenDone = false
            bleConnectHelper.autoBloodOxygenCallback = autoBloodOxygenCallback
            if (LogConfig.enabled) Log.i("yy", "syncAutoBloodOxygenData start")
            do {
                bleConnectHelper.enableBloodOxygenNotify()
                Thread.sleep(bleConnectHelper.connectInterval)
            } while (!bleConnectHelper.autoBloodOxygenDone && bleConnectHelper.isConnected() && bleConnectHelper.bluetoothGatt != null)
            if (LogConfig.enabled) Log.i("yy", "syncAutoBloodOxygenData end")
        }

        /**
         * Same flow for BLOOD_PRESSURE_CHAR. Each sample in its notifications is two bytes,
         * decoded into AutoBloodPressureBean and delivered through deliverAutoBloodPressure.
         */
        fun syncAutoBloodPressureData2(bleConnectHelper: BleConnectHelper, autoBloodPressureCallback: BleCallBack<List<AutoBloodPressureBean>>) {
            bleConnectHelper.autoBloodPressureDone = false
            bleConnectHelper.autoBloodPressureCallback = autoBloodPressureCallback
            if (LogConfig.enabled) Log.i("yy", "syncAutoBloodPressureData start")
            do {
                bleConnectHelper.enableBloodPressureNotify()
                Thread.sleep(bleConnectHelper.connectInterval)
            } while (!bleConnectHelper.autoBloodPressureDone && bleConnectHelper.isConnected() && bleConnectHelper.bluetoothGatt != null)
            if (LogConfig.enabled) Log.i("yy", "syncAutoBloodPressureData end")
        }

        /**
         * Shares ECG_CHAR with listenEcgTestData2, so a notification reaches both ECG callbacks
         * when both are set.
         */
        fun syncAutoEcgData2(bleConnectHelper: BleConnectHelper, autoEcgCallback: BleCallBack<List<EcgBean>>) {
            bleConnectHelper.autoEcgDone = false
            bleConnectHelper.autoEcgCallback = autoEcgCallback
            if (LogConfig.enabled) Log.i("yy", "syncAutoEcgData start")
            do {
                bleConnectHelper.enableEcgNotify()
                Thread.sleep(bleConnectHelper.connectInterval)
            } while (!bleConnectHelper.autoEcgDone && bleConnectHelper.isConnected() && bleConnectHelper.bluetoothGatt != null)
            if (LogConfig.enabled) Log.i("yy", "syncAutoEcgData end")
        }

        /**
         * HRV arrives as type-16 packets on the segment-steps characteristic, and the descriptor
         * write on that characteristic also ends this loop.
         */
        fun syncAutoHRVData2(bleConnectHelper: BleConnectHelper, autoHrvCallBack: BleCallBack<List<AutoHRVBean>>) {
            bleConnectHelper.autoHrvDone = false
            bleConnectHelper.autoHrvCallBack = autoHrvCallBack
            if (LogConfig.enabled) Log.i("yy", "syncAutoHRVData start")
            do {
                bleConnectHelper.enableUploadNotify(true)
                Thread.sleep(bleConnectHelper.connectInterval)
            } while (!bleConnectHelper.autoHrvDone && bleConnectHelper.isConnected() && bleConnectHelper.bluetoothGatt != null)
            if (LogConfig.enabled) Log.i("yy", "syncAutoHRVData end")
        }

        /**
         * Subscribes AUTO_HEART_CHAR. Heart-rate batches come as notifications whose samples are
         * dated backwards from an end timestamp.
         */
        fun syncAutoHeartData2(bleConnectHelper: BleConnectHelper, autoHeartCallback: BleCallBack<List<AutoHeartBean>>) {
            bleConnectHelper.autoHeartDone = false
            bleConnectHelper.autoHeartCallback = autoHeartCallback
            if (LogConfig.enabled) Log.i("yy", "syncAutoHeartData start")
            do {
                bleConnectHelper.enableAutoHeartNotify()
                Thread.sleep(bleConnectHelper.connectInterval)
            } while (!bleConnectHelper.autoHeartDone && bleConnectHelper.isConnected() && bleConnectHelper.bluetoothGatt != null)
            if (LogConfig.enabled) Log.i("yy", "syncAutoHeartData end")
        }


        /**
         * Builds a 9-byte frame: opcode 0x05, the Unix time in seconds as four bytes from
         * ByteUtils.long2Byte, and the zone offset in hours as a 32-bit float written high byte
         * first. The offset includes daylight saving when the current instant falls in it. For
         * UTC+8 the float 8.0 gives bytes 41 00 00 00, and for UTC+5:30 the value 5.5 gives 40 B0
         * 00 00.
         */
        private fun sendDeviceTime(bleConnectHelper: BleConnectHelper) {
            bleConnectHelper.setDeviceTimeSuccess = false
            val currentTimestampSeconds =
                System.currentTimeMillis() / 1000 // 当前时间戳（秒）
            val timeZone = TimeZone.getDefault()
            val baseOffset = timeZone.rawOffset // 获取基础偏移量
            // rawOffset and dstSavings are in milliseconds, so dividing by 3600000f gives
            // fractional hours. A zone at -3:30 yields -3.5.
            val timeZoneOffsetHours =
                (if (timeZone.inDaylightTime(Date(currentTimestampSeconds * 1000))) baseOffset + timeZone.dstSavings else baseOffset) / 3600000f // 转换成小时

            // 命令(1)+时间戳(4)+时区(4)
            val command = byteArrayOf(0x05.toByte())

            //时间戳
            val timestampBytes = ByteUtils.long2Byte(currentTimestampSeconds, 4)
            //时区(浮点数)

            val bits: Int = timeZoneOffsetHours.toBits()
            val timeZoneBytes = ByteArray(4)
            // The loop shifts by 24, 16, 8 and then 0 bits, so timeZoneBytes[0] holds the float's
            // sign and exponent byte.
            for (i in 0..3) {
                val offset: Int = (timeZoneBytes.size - 1 - i) * 8
                timeZoneBytes[i] = ((bits shr offset) and 0xFF).toByte()
            }

            val timeData = ByteArray(command.size + timestampBytes.size + timeZoneBytes.size)
            System.arraycopy(command, 0, timeData, 0, command.size)
            System.arraycopy(timestampBytes, 0, timeData, command.size, timestampBytes.size)
            System.arraycopy(
                timeZoneBytes, 0, timeData,
                command.size + timestampBytes.size, timeZoneBytes.size
            )

            if (LogConfig.enabled) {
                Log.i("yy", "setDeviceTime start")
            }
            bleConnectHelper.writeCharacteristic(
                GattInfo.COMMAND_SERVICE,
                GattInfo.COMMAND_CHARACTERISTIC,
                timeData
            )

            Thread.sleep(bleConnectHelper.commandDelayMs)
            // Retries resend the same timeData built once above, so a resend carries the original
            // timestamp rather than a fresh one.
            while (!bleConnectHelper.setDeviceTimeSuccess && bleConnectHelper.isConnected() && bleConnectHelper.bluetoothGatt != null) {
                bleConnectHelper.writeCharacteristic(
                    GattInfo.COMMAND_SERVICE,
                    GattInfo.COMMAND_CHARACTERISTIC,
                    timeData
                )
                Thread.sleep(bleConnectHelper.commandDelayMs)
            }
            if (LogConfig.enabled) {
                Log.i("yy", "setDeviceTime end")
            }
        }

        /**
         * Writes [0x1B, type], and the ack is handleCharacteristicWrite seeing 0x1B as the first
         * byte of a completed write. type keeps only its low 8 bits, so 256 goes out as 0.
         */
        private fun sendSystemCmd(bleConnectHelper: BleConnectHelper, type: Int) {
            bleConnectHelper.systemCmdAcked = false
            if (LogConfig.enabled) {
                Log.i("yy", "setSystemCmdSuccess-->start type=$type")
            }
            bleConnectHelper.writeCharacteristic(
                GattInfo.COMMAND_SERVICE,
                GattInfo.COMMAND_CHARACTERISTIC,
                byteArrayOf(0x1B, type.toByte())
            )
            Thread.sleep(bleConnectHelper.commandDelayMs)
            while (!bleConnectHelper.systemCmdAcked && bleConnectHelper.isConnected() && bleConnectHelper.bluetoothGatt != null) {
                bleConnectHelper.writeCharacteristic(
                    GattInfo.COMMAND_SERVICE,
                    GattInfo.COMMAND_CHARACTERISTIC,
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
            // The request frame is [0x19, type, 0x05]. setHandleTest2 also writes opcode 0x19, and
            // handleCharacteristicWrite sets both handleTestAck and handleTestResultReceived for
            // that opcode. A completed write from either function therefore releases the other's
            // loop as well.
            bleConnectHelper.handleTestResultReceived = false
            if (LogConfig.enabled) {
                Log.i("yy", "getHandleTestResult-->start")
            }
            bleConnectHelper.writeCharacteristic(
                GattInfo.COMMAND_SERVICE,
                GattInfo.COMMAND_CHARACTERISTIC,
                byteArrayOf(0x19, type.toByte(), 0x05)
            )
            Thread.sleep(bleConnectHelper.commandDelayMs)
            while (!bleConnectHelper.handleTestResultReceived && bleConnectHelper.isConnected() && bleConnectHelper.bluetoothGatt != null) {
                bleConnectHelper.writeCharacteristic(
                    GattInfo.COMMAND_SERVICE,
                    GattInfo.COMMAND_CHARACTERISTIC,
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
            // handleCharacteristicWrite copies bytes 3 and 4 of each completed 0x10 frame on
            // PUSH_DATA_CHARACTERISTIC into pushContactsIndex. The loops below wait for it to
            // equal the frame just sent, so it starts from 0 here.
            bleConnectHelper.pushContactsIndex = 0
            // More than ten contacts produce only a log line, and nothing is written to the
            // device.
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
                // An empty list is still sent, as one frame with opcode 0x10, count 1, index 1 and
                // no payload. The loop then waits until index 1 is recorded.
                bleConnectHelper.writeCharacteristic(GattInfo.COMMAND_SERVICE, GattInfo.PUSH_DATA_CHARACTERISTIC, byteArrayOf(0x10, 0, 1, 0, 1))
                Thread.sleep(bleConnectHelper.commandDelayMs)
                if (LogConfig.enabled) {
                    Log.i("yy", "pushContactsIndex=" + bleConnectHelper.pushContactsIndex)
                }
                while (bleConnectHelper.pushContactsIndex != 1 && bleConnectHelper.isConnected() && bleConnectHelper.bluetoothGatt != null) {
                    if (LogConfig.enabled) {
                        Log.i("yy", "pushContacts size = 0")
                    }
                    bleConnectHelper.writeCharacteristic(GattInfo.COMMAND_SERVICE, GattInfo.PUSH_DATA_CHARACTERISTIC, byteArrayOf(0x10, 0, 1, 0, 1))
                    Thread.sleep(bleConnectHelper.commandDelayMs)
                }
                return
            }

            // mtu - 3 is the largest write payload ATT allows, and the 5-byte frame header
            // (opcode, count, index) is taken off that. At the default mtu of 23 each frame
            // carries 15 contact bytes; after a 512 MTU it carries 504.
            var maxSizeForContact = bleConnectHelper.mtu - 3
            //通信协议头信息为5个字节
            maxSizeForContact = maxSizeForContact - 5

            // 每个联系人占31字节: 名字从偏移0开始, 电话从偏移13开始
            val all = ByteArray(data.size * 31)
            // Each contact gets a 31-byte slot in one flat buffer. Names are cut by
            // StringTruncator to 12 and phones to 17 before UTF-8 encoding, and unused bytes stay
            // zero.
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

            // Ceiling division: 2 contacts make 62 bytes, which at 15 per frame is 4 full frames
            // plus one of 2 bytes, so 5 frames. At 504 per frame all ten contacts (310 bytes) fit
            // in one frame.
            var size: Int
            if (all.size % maxSizeForContact == 0) {
                size = all.size / maxSizeForContact
            } else {
                size = (all.size / maxSizeForContact) + 1
            }

            var frameIndex = 1
            for (w in 1..(size)) {
                val headerBytes = byteArrayOf(0x10)
                val countBytes = ByteUtils.long2Byte(size.toLong(), 2)
                val indexBytes = ByteUtils.long2Byte(frameIndex.toLong(), 2)

                // Only the last frame is shorter. In the 62-byte example, frame 5 carries 62 -
                // 4*15 = 2 bytes.
                val flag: Boolean = frameIndex == size
                val length = if (flag) {
                    all.size - (frameIndex - 1) * maxSizeForContact
                } else {
                    maxSizeForContact
                }
                val frame =
                    ByteArray(countBytes.size + 1 + indexBytes.size + length)
                System.arraycopy(headerBytes, 0, frame, 0, 1)
                System.arraycopy(countBytes, 0, frame, 1, countBytes.size)
                System.arraycopy(indexBytes, 0, frame, countBytes.size + 1, indexBytes.size)
                System.arraycopy(
                    all,
                    (frameIndex - 1) * maxSizeForContact,
                    frame,
                    countBytes.size + 1 + indexBytes.size,
                    length
                )
                if (LogConfig.enabled) {
                    Log.i("yy", "index=$frameIndex")
                }

                // After the write there is a 10 ms pause. The frame is then resent every
                // commandTimeout plus 10 ms (110 ms) until the write callback records this
                // frameIndex in pushContactsIndex or the link drops.
                bleConnectHelper.writeCharacteristic(GattInfo.COMMAND_SERVICE, GattInfo.PUSH_DATA_CHARACTERISTIC, frame)
                Thread.sleep(10)
                while (frameIndex != bleConnectHelper.pushContactsIndex && bleConnectHelper.isConnected() && bleConnectHelper.bluetoothGatt != null) {
                    if (LogConfig.enabled) {
                        Log.i(
                            "yy",
                            "index=" + frameIndex + ",pushContactsIndex=" + bleConnectHelper.pushContactsIndex
                        )
                    }
                    Thread.sleep(bleConnectHelper.commandTimeout)
                    bleConnectHelper.writeCharacteristic(GattInfo.COMMAND_SERVICE, GattInfo.PUSH_DATA_CHARACTERISTIC, frame)
                    Thread.sleep(10)
                }
                // This extra pause after each acknowledged frame spaces frames at least 100 ms
                // apart.
                Thread.sleep(bleConnectHelper.commandTimeout)
                frameIndex++
            }
        }

        /**
         * Writes [0x07, hour] and waits for hourSystemAcked, which handleCharacteristicWrite sets
         * from the 0x07 first byte.
         */
        private fun sendHourAndSystem(bleConnectHelper: BleConnectHelper,hour: Int) {
            bleConnectHelper.hourSystemAcked = false
            if (LogConfig.enabled) {
                Log.i("yy", "setHourAndSystem start")
            }
            bleConnectHelper.writeCharacteristic(
                GattInfo.COMMAND_SERVICE,
                GattInfo.COMMAND_CHARACTERISTIC, byteArrayOf(
                    0x07, hour
                        .toByte()
                )
            )
            Thread.sleep(bleConnectHelper.commandDelayMs)
            while (!bleConnectHelper.hourSystemAcked && bleConnectHelper.isConnected() && bleConnectHelper.bluetoothGatt != null) {
                bleConnectHelper.writeCharacteristic(
                    GattInfo.COMMAND_SERVICE,
                    GattInfo.COMMAND_CHARACTERISTIC, byteArrayOf(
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

        /**
         * Opcode 0x81 has its high bit set, so it is written via toByte and matched in
         * handleCharacteristicWrite as (-127).toByte(). enable is the second byte.
         */
        private fun sendFirmwareLogEnable(bleConnectHelper: BleConnectHelper,enable: Int) {
            bleConnectHelper.firmwareLogEnableAcked = false
            if (LogConfig.enabled) {
                Log.i("yy", "setFirmwareLogEnable start")
            }
            bleConnectHelper.writeCharacteristic(
                GattInfo.COMMAND_SERVICE,
                GattInfo.COMMAND_CHARACTERISTIC,
                byteArrayOf(0x81.toByte(), enable.toByte())
            )
            Thread.sleep(bleConnectHelper.commandDelayMs)
            while (!bleConnectHelper.firmwareLogEnableAcked && bleConnectHelper.isConnected() && bleConnectHelper.bluetoothGatt != null) {
                bleConnectHelper.writeCharacteristic(
                    GattInfo.COMMAND_SERVICE,
                    GattInfo.COMMAND_CHARACTERISTIC,
                    byteArrayOf(0x81.toByte(), enable.toByte())
                )
                Thread.sleep(bleConnectHelper.commandDelayMs)
            }
            if (LogConfig.enabled) {
                Log.i("yy", "setFirmwareLogEnable end")
            }
        }

        /**
         * Writes [0x14, temperatureSystem]. temperatureSystemAcked is set from the 0x14 first byte
         * of the completed write.
         */
        private fun sendTemperatureSystem(bleConnectHelper: BleConnectHelper,temperatureSystem: Int) {
            bleConnectHelper.temperatureSystemAcked = false
            if (LogConfig.enabled) {
                Log.i("yy", "setTemperatureSystem start")
            }

            bleConnectHelper.writeCharacteristic(
                GattInfo.COMMAND_SERVICE,
                GattInfo.COMMAND_CHARACTERISTIC,
                byteArrayOf(0x14, temperatureSystem.toByte())
            )
            Thread.sleep(bleConnectHelper.commandDelayMs)
            while (!bleConnectHelper.temperatureSystemAcked && bleConnectHelper.isConnected() && bleConnectHelper.bluetoothGatt != null) {
                bleConnectHelper.writeCharacteristic(
                    GattInfo.COMMAND_SERVICE,
                    GattInfo.COMMAND_CHARACTERISTIC,
                    byteArrayOf(0x14, temperatureSystem.toByte())
                )
                Thread.sleep(bleConnectHelper.commandDelayMs)

            }
            if (LogConfig.enabled) {
                Log.i("yy", "setTemperatureSystem end")
            }
        }
        /**
         * Writes [0x16, enable]. firmwareAudioBtEnableSuccess is set from the 0x16 first byte of
         * the completed write.
         */
        private fun sendFirmwareAudioBtEnable(bleConnectHelper: BleConnectHelper,enable: Int) {
            bleConnectHelper.firmwareAudioBtEnableSuccess = false
            if (LogConfig.enabled) {
                Log.i("yy", "setFirmwareAudioBtEnable start")
            }

            bleConnectHelper.writeCharacteristic(
                GattInfo.COMMAND_SERVICE,
                GattInfo.COMMAND_CHARACTERISTIC,
                byteArrayOf(0x16, enable.toByte())
            )
            Thread.sleep(bleConnectHelper.commandDelayMs)
            while (!bleConnectHelper.firmwareAudioBtEnableSuccess && bleConnectHelper.isConnected() && bleConnectHelper.bluetoothGatt != null) {
                bleConnectHelper.writeCharacteristic(
                    GattInfo.COMMAND_SERVICE,
                    GattInfo.COMMAND_CHARACTERISTIC,
                    byteArrayOf(0x16, enable.toByte())
                )
                Thread.sleep(bleConnectHelper.commandDelayMs)

            }
            if (LogConfig.enabled) {
                Log.i("yy", "setFirmwareAudioBtEnable end")
            }
        }

        /**
         * Writes [0x0B, findPhone]. The device's own find-phone request also uses 0x0B, but it
         * arrives as a notification, goes through handleDeviceCommand and never touches
         * findPhoneSuccess.
         */
        private fun sendFindPhone(bleConnectHelper: BleConnectHelper,findPhone: Int) {
            bleConnectHelper.findPhoneSuccess = false
            if (LogConfig.enabled) {
                Log.i("yy", "setFindPhone start")
            }
            bleConnectHelper.writeCharacteristic(
                GattInfo.COMMAND_SERVICE,
                GattInfo.COMMAND_CHARACTERISTIC,
                byteArrayOf(0x0B, findPhone.toByte())
            )
            Thread.sleep(bleConnectHelper.commandDelayMs)
            while (!bleConnectHelper.findPhoneSuccess && bleConnectHelper.isConnected() && bleConnectHelper.bluetoothGatt != null) {
                bleConnectHelper.writeCharacteristic(
                    GattInfo.COMMAND_SERVICE,
                    GattInfo.COMMAND_CHARACTERISTIC,
                    byteArrayOf(0x0B, findPhone.toByte())
                )
                Thread.sleep(bleConnectHelper.commandDelayMs)
            }
            if (LogConfig.enabled) {
                Log.i("yy", "setFindPhone end")
            }
        }



        /**
         * 通知状态变化给设置状态变化的回调函数
         */
        private fun BleConnectHelper.notifyDisconnection() {
            // Posted by closeConnection onto callbackHandler. It does nothing until
            // setBleConnectionListener has been called.
            if (connectionListener != null) {
                connectionListener?.disConnection()
            }
        }

        /**
         * 通知连接成功
         */
        private fun BleConnectHelper.notifyConnectionSuccess() {
            // Posted from onConnectionStateChange2 as soon as the link is up, which is before MTU
            // negotiation and service discovery. Commands issued at that point find no
            // characteristics, since writeCharacteristic and setNotificationEnabled search
            // gatt.services.
            if (connectionListener != null) {
                connectionListener?.onConnectionSuccess()
            }
        }

        /**
         * 以LE传输方式连接设备的GATT服务
         */
        private fun BleConnectHelper.connectDevice() {
            // autoConnect false makes a direct connection attempt, and TRANSPORT_LE forces LE on
            // dual-mode devices. The returned BluetoothGatt replaces the field that every worker
            // checks before retrying.
            bluetoothGatt = mBluetoothDevice.connectGatt(mContext, false, mGattCallback, BluetoothDevice.TRANSPORT_LE)
        }

        /**
         * 通知连接失败
         */
        private fun BleConnectHelper.notifyConnectionFailure() {
            // Posted from onConnectionStateChange2 when a non-success status arrives while not
            // connected.
            if (connectionListener != null) {
                connectionListener?.onConnectionFail()
            }
        }

        /**
         * 通知发现服务
         */
        private fun BleConnectHelper.notifyServicesDiscovered() {
            // Posted from handleServiceDiscoveryResult after a successful discovery. From then on,
            // characteristic lookups by UUID can succeed.
            if (connectionListener != null) {
                connectionListener?.discoveredServices()
            }
        }

        /**
         * 把bootSwitchSuccess的结果回调给switchToBootCallBack
         */
        private fun BleConnectHelper.deliverSwitchToBootResult() {
            // This reports the bootSwitchSuccess flag as it is at call time. Nothing happens while
            // switchToBootCallBack is null.
            switchToBootCallBack?.result(bootSwitchSuccess)
        }

        /**
         * 通知推送指令停止执行
         */
        private fun notifyPushStopRequested(blePushDataCallback: BlePushDataCallback) {
            // Same message as the device-stop branches that pushDialPlate2 and pushCustomDialBg2
            // post inline.
            blePushDataCallback.onPushDataError("接收到设备端停止发送数据指令，停止发送数据")
        }

        /**
         * 通知推送失败：连接已断开
         */
        private fun notifyPushDisconnected2(blePushDataCallback: BlePushDataCallback) {
            blePushDataCallback.onPushDataError("连接已断开")
        }

        /**
         * 通知断开连接
         */
        private fun BleConnectHelper.notifyDisconnectionOnPush() {
            if (connectionListener != null) {
                connectionListener?.disConnection()
            }
        }

        /**
         * 通知设备端要求停止推送
         */
        private fun notifyPushStopSync(blePushDataCallback: BlePushDataCallback) {
            blePushDataCallback.onPushDataError("接收到设备端停止发送数据指令，停止发送数据")
        }

        /**
         * 通知推送失败：连接已断开
         */
        private fun notifyPushAborted(blePushDataCallback: BlePushDataCallback) {
            blePushDataCallback.onPushDataError("连接已断开")
        }

        /**
         * 通知断开连接
         */
        private fun BleConnectHelper.notifyDisconnectionOnBusy() {
            if (connectionListener != null) {
                connectionListener?.disConnection()
            }
        }

        /**
         * 通知推送失败并中断
         */
        private fun notifyPushStopAborted(blePushDataCallback: BlePushDataCallback) {
            blePushDataCallback.onPushDataError("接收到设备端停止发送数据指令，停止发送数据")
        }

        /**
         * 通知推送开始
         */
        private fun notifyPushStarted(blePushDataCallback: BlePushDataCallback) {
            blePushDataCallback.onPushDataStart()
        }

        /**
         * 通知推送成功并结束
         */
        private fun notifyPushComplete2(blePushDataCallback: BlePushDataCallback) {
            blePushDataCallback.onPushDataComplete()
        }

        /**
         * 回调体温数据列表
         */
        private fun BleConnectHelper.deliverBodyTemperature(bodyTemperatureBeanList: List<BodyTemperatureBean>) {
            // Posted from the type-14 branch of dispatchNotification. The callback reference stays
            // set, so every later batch is delivered too.
            bodyTemperatureCallBackList?.result(bodyTemperatureBeanList)
        }

        /**
         * 回调自动血压数据列表
         */
        private fun BleConnectHelper.deliverAutoBloodPressure(bloodPressureBeanList: List<AutoBloodPressureBean>) {
            // Posted from the BLOOD_PRESSURE_CHAR branch of dispatchNotification with the decoded
            // sample list.
            autoBloodPressureCallback?.result(bloodPressureBeanList)
        }

        /**
         * 通知ecg指令数据的两个回调
         */
        private fun BleConnectHelper.deliverEcgData(sleepList: List<EcgBean>) {
            // The same list goes to both ECG callbacks, and either may be null.
            ecgCallBack?.result(sleepList)
            autoEcgCallback?.result(sleepList)
        }
    }


    /**
     * Pause between re-subscriptions in the listen and sync loops. Each pass waits 500 ms for the
     * descriptor write round trip before checking its flag.
     */
    val connectInterval = 500L
    /**
     * Pause after each command write or read before the ack flag is checked, so a command is
     * resent at most five times per second.
     */
    val commandDelayMs = 200L


    /**
     * Callback for type-14 packets on NOTIFY_UPLOAD_CHARACTERISTIC. It is never cleared after
     * delivery.
     */
    private var bodyTemperatureCallBackList: BleCallBack<List<BodyTemperatureBean>>? = null
    /**
     * Set by descriptorWrite for NOTIFY_UPLOAD_CHARACTERISTIC, together with sportDone and
     * settingInfoDone.
     */
    private var bodyTemperatureFinished = false

    /**
     * Subscribes NOTIFY_UPLOAD_CHARACTERISTIC through enableUploadNotify2. Temperature data then
     * arrives as type-14 notifications; no request is written.
     */
    private fun syncBodyTemperatureData2(bleCallBack: BleCallBack<List<BodyTemperatureBean>>) {
        bodyTemperatureFinished = false
        this.bodyTemperatureCallBackList = bleCallBack
        if (LogConfig.enabled) {
            Log.i("yy", "syncBodyTemperatureData start")
        }
        do {
            enableUploadNotify2(true)
            Thread.sleep(connectInterval)
        } while (!bodyTemperatureFinished && isConnected() && bluetoothGatt != null)
        if (LogConfig.enabled) {
            Log.i("yy", "syncBodyTemperatureData end")
        }
    }

    /**
     * Set by descriptorWrite when the SEGMENT_STEPS_MEASUREMENT descriptor write succeeds.
     */
    private var segmentStepDone = false

    /**
     * Segment records arrive as 19-byte notifications starting with 1. dispatchNotification
     * collects them in segmentStepList and calls back only after the packet whose index equals the
     * total.
     */
    private fun syncSegmentStepData2(bleCallBack: BleCallBack<List<SegmentStepBean>>) {
        segmentStepDone = false
        this.segmentStepCallBack = bleCallBack
        if (LogConfig.enabled) {
            Log.i("yy", "syncSegmentStepData start")
        }
        do {
            enableUploadNotify(true)
            Thread.sleep(connectInterval)
        } while (!segmentStepDone && isConnected() && bluetoothGatt != null)
        if (LogConfig.enabled) {
            Log.i("yy", "syncSegmentStepData end")
        }
    }

    /**
     * Set by descriptorWrite for SLEEP_INFO_CHAR.
     */
    private var sleepDone = false

    /**
     * Subscribes SLEEP_INFO_CHAR, whose notifications carry summary and segment packets that
     * notifySleep combines. getDeviceInfo2 reads the same characteristic for a different record.
     */
    private fun syncSleepData2(bleCallBack: BleCallBack<List<SleepBean>>) {
        sleepDone = false
        this.sleepCallBack = bleCallBack
        if (LogConfig.enabled) {
            Log.i("yy", "syncSleepData start")
        }
        do {
            enableSleepNotify()
            Thread.sleep(connectInterval)
        } while (!sleepDone && isConnected() && bluetoothGatt != null)

        if (LogConfig.enabled) {
            Log.i("yy", "syncSleepData end")
        }
    }


    /**
     * Set by descriptorWrite for NOTIFY_UPLOAD_CHARACTERISTIC.
     */
    private var sportDone = false

    /**
     * Sport records are type-10 packets on NOTIFY_UPLOAD_CHARACTERISTIC spread over several
     * notifications. sportCallBack stays set and is called once per completed record.
     */
    private fun syncSportData2(bleCallBack: BleCallBack<SportBean>) {
        sportDone = false
        this.sportCallBack = bleCallBack
        if (LogConfig.enabled) {
            Log.i("yy", "syncSportData start")
        }
        do {
            enableUploadNotify2(true)
            Thread.sleep(connectInterval)
        } while (!sportDone && isConnected() && bluetoothGatt != null)
        if (LogConfig.enabled) {
            Log.i("yy", "syncSportData end")
        }
    }

    /**
     * Set by descriptorWrite for TOTAL_STEPS_MEASUREMENT.
     */
    private var totalStepDone = false

    /**
     * notifyTotalSteps hands over totalStepList itself, which the next packet with index 1 clears.
     */
    private fun syncTotalStepData2(bleCallBack: BleCallBack<List<TotalStepBean>>) {
        totalStepDone = false
        this.totalStepCallBack = bleCallBack
        if (LogConfig.enabled) {
            Log.i("yy", "syncTotalStepData start")
        }
        do {
            enableStepsNotify()
            Thread.sleep(connectInterval)
        } while (!totalStepDone && isConnected() && bluetoothGatt != null)
        if (LogConfig.enabled) {
            Log.i("yy", "syncTotalStepData end")
        }
    }


    /**
     * Reads SLEEP_INFO_CHAR every 200 ms. A 43- or 47-byte reply starting with 1 becomes a
     * DeviceInfoBean, and notifyDeviceInfo, posted to mainHandler, sets deviceInfoDone. Any other
     * reply leaves the loop reading until the link drops.
     */
    private fun getDeviceInfo2(bleCallBack: BleCallBack<DeviceInfoBean>) {
        this.deviceInfoCallback = bleCallBack
        deviceInfoDone = false
        if (LogConfig.enabled) {
            Log.i("yy", "getDeviceInfo-->start")
        }
        do {
            readCharacteristic(
                GattInfo.NOTIFY_UPLOAD_SERVICE,
                GattInfo.SLEEP_INFO_CHAR
            )
            Thread.sleep(commandDelayMs)

        } while (!deviceInfoDone && isConnected() && bluetoothGatt != null)
        if (LogConfig.enabled) {
            Log.i("yy", "getDeviceInfo-->end")
        }
    }

    /**
     * Set by notifyDeviceName on callbackHandler.
     */
    private var deviceNameDone = false

    /**
     * Reads the device-name characteristic until notifyDeviceName sets the flag. That function
     * also clears the callback, so a result from an extra read reaches no one.
     */
    private fun getDeviceName2(bleCallBack: BleCallBack<String>) {
        this.deviceNameCallBack = bleCallBack
        deviceNameDone = false
        if (LogConfig.enabled) {
            Log.i("yy", "getDeviceName-->start")
        }
        do {
            readCharacteristic(
                GattInfo.DEVICE_INFO_SERVICE,
                GattInfo.DEVICE_NAME_CHARACTERISTIC
            )
            Thread.sleep(commandDelayMs)

        } while (!deviceNameDone && isConnected() && bluetoothGatt != null)
        if (LogConfig.enabled) {
            Log.i("yy", "getDeviceName-->end")
        }
    }

    private var firmwareVersionDone = false

    /**
     * Only a 13-byte reply is decoded. Any other length is dropped and the read is repeated.
     */
    private fun getDeviceSoftWareVersion2(bleCallBack: BleCallBack<String>) {
        this.firmwareVersionCallback = bleCallBack
        firmwareVersionDone = false
        if (LogConfig.enabled) {
            Log.i("yy", "getDeviceSoftWareVersion-->start")
        }
        do {
            readCharacteristic(
                GattInfo.DEVICE_INFO_SERVICE,
                GattInfo.SOFTWARE_VERSION_CHARACTERISTIC
            )
            Thread.sleep(commandDelayMs)

        } while (!firmwareVersionDone && isConnected() && bluetoothGatt != null)
        if (LogConfig.enabled) {
            Log.i("yy", "getDeviceSoftWareVersion-->end")
        }
    }


    /**
     * The dial id comes from reading SEGMENT_STEPS_MEASUREMENT when the reply starts with 2. Bytes
     * 1 and 2 form a big-endian number delivered as a decimal string, so 0x01 0x2C gives "300".
     */
    private fun getDialPlateId2(bleCallBack: BleCallBack<String>) {
        dialPlateIdDone = false
        this.dialPlateIdCallBack = bleCallBack
        if (LogConfig.enabled) {
            Log.i("yy", "getDialPlateId start")
        }
        do {
            readCharacteristic(
                GattInfo.NOTIFY_UPLOAD_SERVICE,
                GattInfo.SEGMENT_STEPS_MEASUREMENT
            )
            Thread.sleep(commandDelayMs)
        } while (!dialPlateIdDone && isConnected() && bluetoothGatt != null)
        if (LogConfig.enabled) {
            Log.i("yy", "getDialPlateId end")
        }
    }


    /**
     * A read of NOTIFY_UPLOAD_CHARACTERISTIC whose first byte is 12 is the latest-values record.
     * Other first bytes produce nothing, and the read repeats.
     */
    private fun getLastData2(bleCallBack: BleCallBack<LastDataBean>) {
        this.lastDataDone = false
        this.lastDataCallBack = bleCallBack
        if (LogConfig.enabled) {
            Log.i("yy", "getLastData start")
        }
        do {
            readCharacteristic(
                GattInfo.NOTIFY_UPLOAD_SERVICE,
                GattInfo.NOTIFY_UPLOAD_CHARACTERISTIC
            )
            Thread.sleep(commandDelayMs)
        } while (!lastDataDone && isConnected() && bluetoothGatt != null)
        if (LogConfig.enabled) {
            Log.i("yy", "getLastData end")
        }
    }

    /**
     * These completion flags are private but are reset by the companion's worker functions and set
     * by descriptorWrite.
     */
    private var autoHeartDone = false
    private var autoBloodOxygenDone = false
    private var autoBloodPressureDone = false
    private var handleTestResultDone = false
    private var autoHrvDone = false

    /**
     * Descriptor reads change no state. A failed read is only logged, with its own message for
     * GATT_READ_NOT_PERMITTED.
     */
    private fun descriptorRead(status: Int, descriptor: BluetoothGattDescriptor?) {
        if (status != BluetoothGatt.GATT_SUCCESS) {
            val msg = if (status != BluetoothGatt.GATT_READ_NOT_PERMITTED) {
                "读取描述失败 status = $status"
            } else {
                "无读取权限"
            }
            if (LogConfig.enabled) {
                Log.i("yy", msg)
            }
        } else if (descriptor != null) {
            val value = ByteUtils.bytesToHex(descriptor.value)
            val uuid = descriptor.uuid
            // the read result text is built but not logged
            "描述读取 DescriptorUUID = $uuid"
            " ,描述值 = $value"
        }
    }

    /**
     * Runs on mainHandler. The mapping keys on the descriptor's characteristic, not on whether
     * notifications were turned on or off, so a successful disable also ends the waiting loop. A
     * failed write sets nothing, and the loop re-subscribes on its next pass.
     */
    private fun descriptorWrite(status: Int, descriptor: BluetoothGattDescriptor?) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            if (descriptor != null) {
                val builder = StringBuilder()
                    .append("描述characteristic=${descriptor.characteristic.uuid}")
                val uuid = descriptor.uuid
                val msg = "descriptorWrite-->data=" +
                        builder.append("描述写入 DescriptorUUID = $uuid")
                            .append(" ,写入值 = ${ByteUtils.bytesToHex(descriptor.value)}")
                if (LogConfig.enabled) {
                    Log.i("yy", msg)
                }
                // once the notification descriptor is written, the waiting loops for that characteristic may stop
                when (descriptor.characteristic.uuid) {
                    GattInfo.SLEEP_INFO_CHAR -> sleepDone = true
                    GattInfo.AUTO_HEART_CHAR -> autoHeartDone = true
                    GattInfo.BLOOD_OXYGEN_CHAR -> autoBloodOxygenDone = true
                    GattInfo.BLOOD_PRESSURE_CHAR -> autoBloodPressureDone = true
                    // One descriptor on NOTIFY_UPLOAD_CHARACTERISTIC serves sport, setting info
                    // and body temperature. A write for any of them releases all three loops.
                    GattInfo.NOTIFY_UPLOAD_CHARACTERISTIC -> {
                        sportDone = true
                        settingInfoDone = true
                        bodyTemperatureFinished = true
                    }
                    GattInfo.TOTAL_STEPS_MEASUREMENT -> totalStepDone = true
                    // SEGMENT_STEPS_MEASUREMENT carries most multiplexed packet types, so one
                    // successful write here ends every loop that subscribes through
                    // enableUploadNotify.
                    GattInfo.SEGMENT_STEPS_MEASUREMENT -> {
                        segmentStepDone = true
                        dialPlateNotifyAcked = true
                        featureOnOffDone = true
                        firmwareLogDone = true
                        userInfoDone = true
                        handleTestResultDone = true
                        systemCmdDone = true
                        sportCmdDone = true
                        hrsCmdDone = true
                        autoTestConfigDone = true
                        autoHrvDone = true
                        autoPressureDone = true
                    }
                    // Set for both enable and disable writes, which listenBatteryLevel2 relies on
                    // in either branch.
                    GattInfo.BATTERY_LEVEL_CHARACTERISTIC -> batteryLevelDone = true
                    // ECG shares one flag pair, so listenEcgTestData2 and syncAutoEcgData2 end
                    // together.
                    GattInfo.ECG_CHAR -> {
                        ecgTestDone = true
                        autoEcgDone = true
                    }
                }
            }
        } else {
            val msg = "描述写入失败 status = $status"
            if (LogConfig.enabled) {
                Log.i("yy", msg)
            }
        }
    }


    /**
     * Read by deliverSwitchToBootResult on callbackHandler. It is kept after delivery, so each
     * later successful DFU write reports again.
     */
    var switchToBootCallBack: BleCallBack<Boolean>? = null

    /**
     * Completion flags for the companion's listen loops. descriptorWrite sets them, and each loop
     * resets its own before starting.
     */
    var userInfoDone = false
    var sportCmdDone = false


    var settingInfoDone = false  // 设置信息

    /**
     * Set by descriptorWrite for BATTERY_LEVEL_CHARACTERISTIC.
     */
    var batteryLevelDone = false


    // 血压自动测量数据回调
    var autoBloodPressureCallback: BleCallBack<List<AutoBloodPressureBean>>? = null

    // 心电自动测量数据回调
    var autoEcgCallback: BleCallBack<List<EcgBean>>? = null
    /**
     * Set by descriptorWrite for ECG_CHAR, together with ecgTestDone.
     */
    var autoEcgDone = false

    // 获取日常测试开关
    var autoTestConfigDone = false

    //获取心电测试结果
    var ecgCallBack: BleCallBack<List<EcgBean>>? = null
    /**
     * Set by descriptorWrite for ECG_CHAR, together with autoEcgDone.
     */
    var ecgTestDone = false

    //获取功能开关
    var featureOnOffDone = false

    var hrsCmdDone = false


    // region ===== ACK 标志 =====

    var autoHeartAcked = false
    /**
     * Like autoHeartAcked above, each flag is reset by its send function and set by
     * handleCharacteristicWrite when a write to COMMAND_CHARACTERISTIC completes with that opcode
     * as its first byte. It marks a finished local write, not a reply from the device.
     */
    var hourSystemAcked = false
    var languageAcked = false
    var weatherAcked = false
    var findPhoneSuccess = false
    var sedentaryReminderAck = false
    var drinkWaterReminderAck = false
    var clockReminderAck = false
    var notDisturbAck = false
    var takePicAcked = false
    var ecgTestEnableAcked = false
    var handScreenAck = false
    var temperatureSystemAcked = false
    var firmwareAudioBtEnableSuccess = false
    var featureOnOffAcked = false
    var setUserInfoAcked = false
    var handleTestAck = false
    var sportCmdAcked = false
    var systemCmdAcked = false
    var hrsCmdAcked = false
    var autoTestAck = false
    var firmwareUploadDataCmdAcked = false

    // endregion

    // region ===== 包序号 / 通用状态 =====

    var messageIndex = 0
    /**
     * Like messageIndex, these index fields hold bytes 3 and 4 of the last completed write to
     * PUSH_DATA_CHARACTERISTIC for their opcode. The push loops compare them with the frame index
     * they just sent.
     */
    var pushThirdAppNotificationIndex = 0
    var dialWriteIndex = 0
    /**
     * Set when a write starting with 28 completes on PUSH_DATA_CHARACTERISTIC.
     */
    var customDialConfigSuccess = false
    /**
     * Set by any successful write to the DFU characteristic.
     */
    var bootSwitchSuccess = false
    var firmwareLogEnableAcked = false
    /**
     * Shares opcode 0x19 with handleTestAck, so both become true on the same write completion.
     */
    var handleTestResultReceived = false
    var getUserInfoAcked = false
    /**
     * Holds the index of the last completed contact frame (opcode 0x10 on
     * PUSH_DATA_CHARACTERISTIC).
     */
    var pushContactsIndex = 0

    // endregion

    // region ===== 回调 =====

    var autoPressureDone = false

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
        // A second call while connected is ignored. connected is cleared only by the disconnect
        // paths, so the link must drop before another device can be chosen.
        if (!connected) {
            // getRemoteDevice throws IllegalArgumentException for a malformed address string.
            mBluetoothDevice =
                bluetoothAdapter.getRemoteDevice(
                    macAddress
                )
            // Releases a previous GATT client before a new one is created. connectDevice runs on
            // mainHandler, in order with the state callbacks that thread also processes.
            bluetoothGatt?.close()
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
        // Pressure samples are type-17 packets on the segment-steps characteristic, delivered
        // through notifyPressure.
        autoPressureDone = false
        autoPressureCallBack = bleCallBack
        if (LogConfig.enabled) {
            Log.i("yy", "syncAutoPressureData start")
        }
        do {
            enableUploadNotify(true)
            Thread.sleep(connectInterval)
        } while (!autoPressureDone && isConnected() && bluetoothGatt != null)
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
        // Drops queued tasks that have not started on all three handlers. A worker already running
        // on commandHandler keeps looping until closeConnection below clears connected.
        mainHandler.removeCallbacksAndMessages(null)
        callbackHandler.removeCallbacksAndMessages(null)
        commandHandler.removeCallbacksAndMessages(null)
        // closeConnection checks connected again, so a second onDestroy has no effect on the link.
        if (connected) {
            closeConnection()
        }
    }

    /**
     * Splits config high byte first, so 0x01020304 becomes 01 02 03 04. setUploadFeatureOnOff then
     * places those bytes after opcode 23.
     */
    override fun notifyUploadFeatureOnOffStatus(
        config: Int
    ) {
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
    fun writeCharacteristic(service: UUID?, characteristic: UUID, data: ByteArray): Boolean {
        // Local copy used for the null check and the service scan below.
        val bluetoothGatt = bluetoothGatt
        if (bluetoothGatt == null) {
            return false
        }
        var gattChar: BluetoothGattCharacteristic? = null
        // With no service UUID, the first characteristic with a matching UUID in service order
        // wins. With a service, findCharacteristicByUuid limits the search to services with that
        // UUID.
        if (service == null) {
            if (bluetoothGatt.services.size != 0) {
                loop@ for (service in this.bluetoothGatt!!.services) {
                    for (gattCharacteristic in service.characteristics) {
                        if (gattCharacteristic.uuid == characteristic) {
                            gattChar = gattCharacteristic
                            break@loop
                        }
                    }
                }
            }
        } else {
            gattChar = findCharacteristicByUuid(service, characteristic)
        }
        // Before service discovery completes, gatt.services is empty, so every write returns false
        // here and the retry loops keep trying.
        if (gattChar == null) {
            return false
        }
        gattChar.setValue(data)
        // The peripheral sends no write response.
        gattChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE)
        // The Boolean only reports whether the write was queued. The send helpers ignore it and
        // wait for handleCharacteristicWrite instead.
        return this.bluetoothGatt!!.writeCharacteristic(gattChar)
    }

    /**
     * 处理特征写入结果回调
     */
    fun handleCharacteristicWrite(status: Int, uuid: UUID?, value: ByteArray) {
        // Any other status is only logged.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // value is the copy taken in onCharacteristicWrite of what was written, so its first
            // byte is the opcode this class sent.
            val sb = StringBuilder()
            sb.append("特征写入成功,uuid=")
            sb.append(uuid)
            sb.append(",value=")
            sb.append(ByteUtils.bytesToHex(value))
            val message = sb.toString()
            if (LogConfig.enabled) {
                Log.i("yy", message)
            }
            // A successful write to the DFU characteristic confirms the switch to boot mode, and
            // the result is delivered on the callback thread.
            if (uuid == GattInfo.DFU_OTA_CHARACTERISTIC) {
                bootSwitchSuccess = true
                callbackHandler.post { deliverSwitchToBootResult() }
            } else if (uuid == GattInfo.PUSH_DATA_CHARACTERISTIC) {
                // 第 3、4 字节为大端 16 位数值
                when (value[0]) {
                    // For a 0x10 frame, bytes 3 and 4 are the frame's own index field, so
                    // pushContactsIndex becomes the index of the frame whose write just completed.
                    // Frame 5 of a contact push, with index bytes 00 05, sets it to 5.
                    16.toByte() -> pushContactsIndex =
                        (value[3].toInt() and 255) shl 8 or (value[4].toInt() and 255)
                    18.toByte() -> pushIncomingCallNotificationIndex =
                        (value[3].toInt() and 255) shl 8 or (value[4].toInt() and 255)
                    20.toByte() -> messageIndex =
                        (value[3].toInt() and 255) shl 8 or (value[4].toInt() and 255)
                    22.toByte() -> pushThirdAppNotificationIndex =
                        (value[3].toInt() and 255) shl 8 or (value[4].toInt() and 255)
                    24.toByte() -> dialWriteIndex =
                        (value[3].toInt() and 255) shl 8 or (value[4].toInt() and 255)
                    26.toByte() -> writeCustomDialIndex =
                        (value[3].toInt() and 255) shl 8 or (value[4].toInt() and 255)
                    // The config frame has no index to compare, so the opcode alone marks
                    // completion.
                    28.toByte() -> {
                        customDialConfigSuccess = true
                    }
                    // Opcode 29 frames come from pushQRCode2, whose loop waits on this index.
                    29.toByte() -> pushQRCodeIndex =
                        (value[3].toInt() and 255) shl 8 or (value[4].toInt() and 255)
                }
            } else if (uuid == GattInfo.COMMAND_CHARACTERISTIC) {
                // Each case matches the first byte one send helper writes. A new command needs a
                // case here, or its retry loop never ends while the link stays up.
                when (value[0]) {
                    0x05.toByte() -> setDeviceTimeSuccess = true
                    0x06.toByte() -> autoHeartAcked = true
                    0x07.toByte() -> hourSystemAcked = true
                    0x09.toByte() -> languageAcked = true
                    0x0A.toByte() -> weatherAcked = true
                    0x0B.toByte() -> findPhoneSuccess = true
                    0x0C.toByte() -> sedentaryReminderAck = true
                    0x0D.toByte() -> drinkWaterReminderAck = true
                    0x0E.toByte() -> clockReminderAck = true
                    0x0F.toByte() -> notDisturbAck = true
                    // On this characteristic 0x10 is unbind, separate from the contacts opcode
                    // 0x10 on PUSH_DATA_CHARACTERISTIC.
                    0x10.toByte() -> unbindAcked = true
                    0x11.toByte() -> takePicAcked = true
                    0x12.toByte() -> ecgTestEnableAcked = true
                    0x13.toByte() -> handScreenAck = true
                    0x14.toByte() -> temperatureSystemAcked = true
                    0x16.toByte() -> firmwareAudioBtEnableSuccess = true
                    0x17.toByte() -> featureOnOffAcked = true
                    // Setting and getting user info both write opcode 0x18, so either completion
                    // releases both loops.
                    0x18.toByte() -> {
                        setUserInfoAcked = true
                        getUserInfoAcked = true
                    }
                    // setHandleTest2 and sendRequestHandleTestResult both write opcode 0x19, so
                    // either completion releases both loops.
                    0x19.toByte() -> {
                        handleTestAck = true
                        handleTestResultReceived = true
                    }
                    0x1A.toByte() -> sportCmdAcked = true
                    0x1B.toByte() -> systemCmdAcked = true
                    0x1C.toByte() -> hrsCmdAcked = true
                    0x1D.toByte() -> autoTestAck = true
                    0x1E.toByte() -> firmwareUploadDataCmdAcked = true
                    (-127).toByte() -> firmwareLogEnableAcked = true
                }
            }
        } else {
            val message = "特征写入失败 status = $status"
            if (LogConfig.enabled) {
                Log.i("yy", message)
            }
        }
    }

    // endregion


    private var sportDetailCount = 0

    /**
     * Like sportDetailCount, these fields hold values from the first type-10 packet on
     * NOTIFY_UPLOAD_CHARACTERISTIC. They are kept across notifications until the last packet
     * builds a SportBean.
     */
    private var sportType = 0

    private var sportStartTime = 0L

    private var sportEndTime = 0L

    private var sportStep = 0

    private var sportCalories = 0

    private var sportDistance = 0

    /**
     * Details from packets 2 onward. The list is cleared when a new packet 1 arrives.
     */
    private val sportDetailList = arrayListOf<SportDetailBean>()


    /**
     * Runs on mainHandler with a copied value. Parsing and list accumulation happen on this
     * thread, and only finished results are posted to callbackHandler.
     */
    fun dispatchNotification(uuid: UUID, value: ByteArray) {
        val hexString = ByteUtils.bytesToHex(value)
        if (LogConfig.enabled) Log.i("yy", "特征改变,uuid=$uuid,value.size=${value.size},hexValue=${hexString}")
        when (uuid) {
            GattInfo.COMMAND_CHARACTERISTIC -> {
                // Only the first byte is passed on; anything after the opcode is not used.
                val command = value[0]
                callbackHandler.post { handleDeviceCommand(command) }
            }

            GattInfo.BATTERY_LEVEL_CHARACTERISTIC -> {
                // Masked to 0..255, unlike the battery read path, which keeps the signed byte.
                callbackHandler.post { notifyBatteryLevelChange(value[0].toInt() and 0xff) }
            }

            GattInfo.SEGMENT_STEPS_MEASUREMENT -> {
                // Only a 19-byte packet starting with 1 is a segment-step record. Anything else
                // falls through to the multiplexed branch below.
                if (value.size == 19 && value[0] == 1.toByte()) {
                    // An index of 255 marks no data, so nothing is recorded or delivered.
                    if (value[1] == 255.toByte()) {
                        return
                    }
                    val currentNumbers = value[1].toInt() and 0xff
                    val totalNumbers = value[2].toInt() and 0xff
                    // Fields are 32-bit big-endian: bytes 3-6 start time, 7-10 duration, 11-14
                    // steps and 15-18 calories. A record with start 1000 and duration 600 is
                    // stored with end 1600.
                    val date = (value[3].toInt() and 0xff shl 24) or (value[4].toInt() and 0xff shl 16) or
                            (value[5].toInt() and 0xff shl 8) or (value[6].toInt() and 0xff)
                    val duration = ((value[7].toInt() and 0xff shl 24) or (value[8].toInt() and 0xff shl 16) or
                            (value[9].toInt() and 0xff shl 8) or (value[10].toInt() and 0xff)).toLong()
                    val step = ((value[11].toInt() and 0xff shl 24) or (value[12].toInt() and 0xff shl 16) or
                            (value[13].toInt() and 0xff shl 8) or (value[14].toInt() and 0xff)).toLong()
                    val kcal = (value[15].toInt() and 0xff shl 24) or (value[16].toInt() and 0xff shl 16) or
                            (value[17].toInt() and 0xff shl 8) or (value[18].toInt() and 0xff)
                    val segmentStepBean = SegmentStepBean(step.toInt(), kcal, date.toLong(), date + duration)
                    // Packet 1 clears the list, so a new sync replaces the previous batch. The
                    // callback fires only once the current index reaches the total.
                    if (currentNumbers == 1) segmentStepList.clear()
                    segmentStepList.add(segmentStepBean)
                    if (currentNumbers != totalNumbers) {
                        return
                    }
                } else {
                    // A lone byte 4 sets pushStoppedByDevice, which the dial pushes poll.
                    // enablePushDialPlateNotify resets it at the start of the next dial push.
                    if (value.size == 1 && value[0] == 4.toByte()) {
                        pushStoppedByDevice = true
                        return
                    }
                    when (value[0]) {
                        6.toByte(),
                        7.toByte(),
                        8.toByte(),
                        9.toByte(),
                        0x81.toByte(),
                        -> {
                            // For types 6, 7 and 0x81 only the unsigned byte 1 is read; the text
                            // fields stay empty.
                            val extType1 = value[0].toInt() and 0xff
                            var extValue = 0
                            var extData1 = ""
                            var extData2 = ""
                            var extData3 = ""
                            when (extType1) {
                                6, 7 -> {
                                    extValue = value[1].toInt() and 0xff
                                }

                                0x81 -> {
                                    extValue = value[1].toInt() and 0xff
                                }

                                // Bytes 1-5 are turned into decimal text one signed byte at a time
                                // with no separator. Bytes 1, 2, 3, 4, 5 give "12345", and 0xFF
                                // gives "-1".
                                8 -> {
                                    extData1 =
                                        "${value[1].toInt()}${value[2].toInt()}${value[3].toInt()}${value[4].toInt()}${value[5].toInt()}"
                                }

                                // Two 6-byte blocks, at 2-7 and 10-15, are copied into 8-byte
                                // arrays, so each hex string ends with two zero bytes. Bytes 8 and
                                // 9 are not read.
                                9 -> {
                                    extValue = value[1].toInt() and 0xff
                                    val audioMacByteArray = ByteArray(8)
                                    val phoneMacByteArray = ByteArray(8)
                                    System.arraycopy(value, 2, audioMacByteArray, 0, 6)
                                    System.arraycopy(value, 10, phoneMacByteArray, 0, 6)
                                    extData2 = ByteUtils.bytesToHex(audioMacByteArray)
                                    extData3 = ByteUtils.bytesToHex(phoneMacByteArray)
                                }
                            }
                            val featureConfigBean = FeatureConfigBean(
                                extType1, extValue, extData1, extData2, extData3
                            )
                            callbackHandler.post { notifyFeatureConfig(featureConfigBean) }
                        }

                        // Type, status, data and extData are single unsigned bytes, followed by a
                        // 32-bit big-endian timestamp at 5-8. This branch logs through Log.i
                        // whether or not LogConfig is enabled.
                        10.toByte() -> {
                            val type = value[1].toInt() and 0xff
                            val status = value[2].toInt() and 0xff
                            val data = value[3].toInt() and 0xff
                            val extData = value[4].toInt() and 0xff
                            Log.i("tt", "data[4]=${value[4]},extData=${extData}")
                            val timestamp =
                                ((value[5].toInt() and 0xff shl 24) or (value[6].toInt() and 0xff shl 16) or
                                        (value[7].toInt() and 0xff shl 8) or (value[8].toInt() and 0xff)).toLong()

                            val handleTestResultBean = HandleTestResultBean(
                                type, status, data, extData, timestamp
                            )
                            callbackHandler.post { notifyHandleTestResult(handleTestResultBean) }
                        }

                        // Reported through settingInfoCallback as CMD_FIND_PHONE.
                        11.toByte() -> {
                            callbackHandler.post { notifyFindPhone() }
                        }

                        // After the marker byte, the layout matches the user frame setUserInfo2
                        // writes: sex, height, 16-bit weight, 16-bit year, month and day. Sex,
                        // month and day are read as signed bytes.
                        12.toByte() -> {
                            if (value[1] != 1.toByte()) {
                                return
                            }
                            val user = UserBean(
                                value[2].toInt(),
                                value[3].toInt() and 0xff,
                                (value[4].toInt() and 0xff shl 8) or (value[5].toInt() and 0xff),
                                (value[6].toInt() and 0xff shl 8) or (value[7].toInt() and 0xff),
                                value[8].toInt(),
                                value[9].toInt()
                            )
                            callbackHandler.post { this.notifyUser(user) }
                        }

                        // Sport type and action stay signed, while heart is masked. Steps are 4
                        // bytes at 4-7, body temperature is an unsigned 16-bit value at 8-9, and
                        // the timestamp is at 10-13.
                        13.toByte() -> {
                            val sportType = value[1]
                            val heart = value[2]
                            val action = value[3]
                            val step = (value[4].toInt() and 0xff shl 24) or (value[5].toInt() and 0xff shl 16) or
                                    (value[6].toInt() and 0xff shl 8) or (value[7].toInt() and 0xff)
                            val bodyTemperature = (value[8].toInt() and 0xff shl 8) or (value[9].toInt() and 0xff)
                            val timestamp = ((value[10].toInt() and 0xff shl 24) or (value[11].toInt() and 0xff shl 16) or
                                    (value[12].toInt() and 0xff shl 8) or (value[13].toInt() and 0xff)).toLong()
                            val cmdResponse = SportCmdResponse(
                                sportType.toInt(),
                                heart.toInt() and 0xff,
                                timestamp,
                                action.toInt(),
                                step,
                                bodyTemperature
                            )
                            // The callback is cleared after one response, so listenSportCmd must
                            // be called again for the next one.
                            callbackHandler.post {
                                sportCmdCallBack?.result(cmdResponse)
                                sportCmdCallBack = null
                            }
                        }

                        // Three 32-bit big-endian counters follow the type byte, at 2-5, 6-9 and
                        // 10-13.
                        14.toByte() -> {
                            val type = value[1]
                            val hrs = ((value[2].toInt() and 0xff shl 24) or (value[3].toInt() and 0xff shl 16) or
                                    (value[4].toInt() and 0xff shl 8) or (value[5].toInt() and 0xff)).toLong()
                            val week = ((value[6].toInt() and 0xff shl 24) or (value[7].toInt() and 0xff shl 16) or
                                    (value[8].toInt() and 0xff shl 8) or (value[9].toInt() and 0xff)).toLong()
                            val month = ((value[10].toInt() and 0xff shl 24) or (value[11].toInt() and 0xff shl 16) or
                                    (value[12].toInt() and 0xff shl 8) or (value[13].toInt() and 0xff)).toLong()
                            val cmdResponse = HRSCmdResponse(
                                type,
                                hrs,
                                week,
                                month
                            )
                            callbackHandler.post { notifyHrsCmd(cmdResponse) }
                        }

                        // When byte 1 is also 15, the packet lists up to six configs of three
                        // bytes each from offset 2: an enable byte, then a 16-bit interval. Config
                        // i is kept only if the packet reaches byte 4 + 3i, so an 11-byte packet
                        // gives configs 0, 1 and 2. Any other byte 1 means a single config of that
                        // type.
                        15.toByte() -> {
                            val type = value[1]
                            val result: ArrayList<AutoTestConfig> = arrayListOf()
                            if (type == 15.toByte()) {
                                if (value.size >= 5) {
                                    result.add(
                                        AutoTestConfig(
                                            0,
                                            value[2],
                                            ((value[3].toInt() and 0xff shl 8) or (value[4].toInt() and 0xff)).toShort()
                                        )
                                    )
                                }
                                if (value.size >= 8) {
                                    result.add(
                                        AutoTestConfig(
                                            1,
                                            value[5],
                                            ((value[6].toInt() and 0xff shl 8) or (value[7].toInt() and 0xff)).toShort()
                                        )
                                    )
                                }
                                if (value.size >= 11) {
                                    result.add(
                                        AutoTestConfig(
                                            2,
                                            value[8],
                                            ((value[9].toInt() and 0xff shl 8) or (value[10].toInt() and 0xff)).toShort()
                                        )
                                    )
                                }
                                if (value.size >= 14) {
                                    result.add(
                                        AutoTestConfig(
                                            3,
                                            value[11],
                                            ((value[12].toInt() and 0xff shl 8) or (value[13].toInt() and 0xff)).toShort()
                                        )
                                    )
                                }
                                if (value.size >= 17) {
                                    result.add(
                                        AutoTestConfig(
                                            4,
                                            value[14],
                                            ((value[15].toInt() and 0xff shl 8) or (value[16].toInt() and 0xff)).toShort()
                                        )
                                    )
                                }
                                if (value.size >= 20) {
                                    result.add(
                                        AutoTestConfig(
                                            5,
                                            value[17],
                                            ((value[18].toInt() and 0xff shl 8) or (value[19].toInt() and 0xff)).toShort()
                                        )
                                    )
                                }

                            } else {
                                result.add(
                                    AutoTestConfig(
                                        type.toInt(),
                                        value[2],
                                        ((value[3].toInt() and 0xff shl 8) or (value[4].toInt() and 0xff)).toShort()
                                    )
                                )
                            }
                            callbackHandler.post { notifyAutoTestConfigs(result) }
                        }

                        // Count at 1, newest timestamp at 2-5, interval in minutes at 6-7, and one
                        // byte per sample from 8. Timestamps count back from the end, so end
                        // 1000000, interval 5 and 3 samples give 1000000, 999700 and 999400.
                        16.toByte() -> {
                            val totalNumber = value[1].toInt() and 0xff
                            val endTimestamp =
                                ((value[2].toInt() and 0xff shl 24) or (value[3].toInt() and 0xff shl 16) or
                                        (value[4].toInt() and 0xff shl 8) or (value[5].toInt() and 0xff)).toLong()
                            val timeInterval = (value[6].toInt() and 0xff shl 8) or (value[7].toInt() and 0xff)
                            val data = arrayListOf<AutoHRVBean>()
                            for (index in 0 until totalNumber) {
                                data.add(
                                    AutoHRVBean(
                                        value[8 + index].toInt() and 0xff,
                                        endTimestamp - index * timeInterval * 60
                                    )
                                )
                            }
                            callbackHandler.post { notifyHrv(data) }
                        }

                        // Same layout as the HRV packet above, delivered to autoPressureCallBack.
                        17.toByte() -> {
                            val totalNumber = value[1].toInt() and 0xff
                            val endTimestamp =
                                ((value[2].toInt() and 0xff shl 24) or (value[3].toInt() and 0xff shl 16) or
                                        (value[4].toInt() and 0xff shl 8) or (value[5].toInt() and 0xff)).toLong()
                            val timeInterval = (value[6].toInt() and 0xff shl 8) or (value[7].toInt() and 0xff)
                            val data = arrayListOf<AutoPressureBean>()
                            for (index in 0 until totalNumber) {
                                data.add(
                                    AutoPressureBean(
                                        value[8 + index].toInt() and 0xff,
                                        endTimestamp - index * timeInterval * 60
                                    )
                                )
                            }
                            callbackHandler.post { notifyPressure(data) }
                        }

                        0x80.toByte() -> {
                            // 设备日志：长度(小端) + 时间戳 + UTF-8 文本
                            if (value.size < 7) {
                                return
                            }
                            // This length is little-endian, unlike the other fields, so bytes 05
                            // 00 mean 5. A length beyond the bytes after offset 7 drops the
                            // packet.
                            val length = (value[2].toInt() and 0xff shl 8) or (value[1].toInt() and 0xff)
                            if (length > value.size - 7) {
                                return
                            }
                            val timestamp =
                                ((value[3].toInt() and 0xff shl 24) or (value[4].toInt() and 0xff shl 16) or
                                        (value[5].toInt() and 0xff shl 8) or (value[6].toInt() and 0xff)).toLong()
                            val logBytes = ByteArray(length)
                            System.arraycopy(value, 7, logBytes, 0, length)
                            // Formatted with the default locale and time zone, using a new
                            // SimpleDateFormat for each packet.
                            val deviceLog = "[" + SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(timestamp * 1000)) + "]:" +
                                    String(logBytes, Charsets.UTF_8)
                            callbackHandler.post { notifyFirmwareLog(deviceLog) }
                        }
                    }
                    // Every multiplexed type returns here, so notifySegmentSteps below runs only
                    // for a completed segment-step batch.
                    return
                }
                callbackHandler.post { notifySegmentSteps() }
            }

            GattInfo.TOTAL_STEPS_MEASUREMENT -> {
                // Only exact 18-byte packets are total-step records. Byte 0 is the packet index,
                // and 255 there means no data.
                if (value.size != 18) return
                if (value[0] == 255.toByte()) {
                    return
                }
                val currentNumbers = value[0].toInt() and 0xff
                val totalNumbers = value[1].toInt() and 0xff
                // 32-bit big-endian fields: distance at 2-5, date at 6-9, calories at 10-13 and
                // steps at 14-17.
                val distance = (value[2].toInt() and 0xff shl 24) or (value[3].toInt() and 0xff shl 16) or
                        (value[4].toInt() and 0xff shl 8) or (value[5].toInt() and 0xff)
                val date = ((value[6].toInt() and 0xff shl 24) or (value[7].toInt() and 0xff shl 16) or
                        (value[8].toInt() and 0xff shl 8) or (value[9].toInt() and 0xff)).toLong()
                val calories = (value[10].toInt() and 0xff shl 24) or (value[11].toInt() and 0xff shl 16) or
                        (value[12].toInt() and 0xff shl 8) or (value[13].toInt() and 0xff)
                val step = (value[14].toInt() and 0xff shl 24) or (value[15].toInt() and 0xff shl 16) or
                        (value[16].toInt() and 0xff shl 8) or (value[17].toInt() and 0xff)
                val totalStepBean = TotalStepBean(date, distance, calories, step)
                if (currentNumbers == 1) totalStepList.clear()
                totalStepList.add(totalStepBean)
                if (currentNumbers != totalNumbers) return
                callbackHandler.post { notifyTotalSteps() }
            }

            GattInfo.SLEEP_INFO_CHAR -> {
                // Byte 0 is the index (255 means no data), byte 1 the total and byte 2 the kind: 0
                // is one sleep segment and 1 a daily summary. Other kinds are ignored but still
                // count toward completion.
                if (value[0] == 255.toByte()) {
                    return
                }
                val currentNumbers = value[0].toInt() and 0xff
                val totalNumbers = value[1].toInt() and 0xff
                val packetType = value[2].toInt() and 0xff
                // Packet 1 also clears the output sleepList, because notifySleep appends to it.
                if (currentNumbers == 1) {
                    sleepDetailList.clear()
                    sleepHeaderList.clear()
                    sleepList.clear()
                }
                when (packetType) {
                    0 -> {
                        // Status at 3, then start and end as 32-bit seconds at 4-7 and 8-11.
                        val status = value[3].toInt() and 0xff
                        val sleepStartTime = ((value[4].toInt() and 0xff shl 24) or (value[5].toInt() and 0xff shl 16) or
                                (value[6].toInt() and 0xff shl 8) or (value[7].toInt() and 0xff)).toLong()
                        val sleepEndTime = ((value[8].toInt() and 0xff shl 24) or (value[9].toInt() and 0xff shl 16) or
                                (value[10].toInt() and 0xff shl 8) or (value[11].toInt() and 0xff)).toLong()
                        val sleepDetailBean =
                            SleepDetailBean(sleepStartTime, sleepEndTime, status)
                        sleepDetailList.add(sleepDetailBean)
                    }

                    1 -> {
                        // Summary: bed and wake hour and minute at 3-6, four 16-bit durations at
                        // 7-14, and the day's timestamp at 15-18, which notifySleep uses to pick
                        // that night's segments.
                        val startSleepHour = value[3].toInt() and 0xff
                        val startSleepMinute = value[4].toInt() and 0xff
                        val endSleepHour = value[5].toInt() and 0xff
                        val endSleepMinute = value[6].toInt() and 0xff
                        val totalTimes = (value[7].toInt() and 0xff shl 8) or (value[8].toInt() and 0xff)
                        val deepSleepTimes = (value[9].toInt() and 0xff shl 8) or (value[10].toInt() and 0xff)
                        val lightSleepTimes = (value[11].toInt() and 0xff shl 8) or (value[12].toInt() and 0xff)
                        val wakeupTimes = (value[13].toInt() and 0xff shl 8) or (value[14].toInt() and 0xff)
                        val statisticTime = ((value[15].toInt() and 0xff shl 24) or (value[16].toInt() and 0xff shl 16) or
                                (value[17].toInt() and 0xff shl 8) or (value[18].toInt() and 0xff)).toLong()
                        val sleepHeaderBean =
                            SleepHeaderBean(
                                statisticTime,
                                startSleepHour,
                                startSleepMinute,
                                endSleepHour,
                                endSleepMinute,
                                totalTimes,
                                deepSleepTimes,
                                lightSleepTimes,
                                wakeupTimes
                            )
                        sleepHeaderList.add(sleepHeaderBean)
                    }
                }
                if (currentNumbers != totalNumbers) {
                    return
                }
                callbackHandler.post { notifySleep() }
            }

            GattInfo.AUTO_HEART_CHAR -> {
                // Count at 0, newest timestamp at 1-4, interval in minutes at 5-6, and one byte
                // per sample from 7. Samples are dated backwards by interval*60 seconds each.
                val totalNumber = value[0].toInt() and 0xff
                val endTimestamp = ((value[1].toInt() and 0xff shl 24) or (value[2].toInt() and 0xff shl 16) or
                        (value[3].toInt() and 0xff shl 8) or (value[4].toInt() and 0xff)).toLong()
                val timeInterval = (value[5].toInt() and 0xff shl 8) or (value[6].toInt() and 0xff)
                val data = arrayListOf<AutoHeartBean>()
                for (index in 0 until totalNumber) {
                    data.add(
                        AutoHeartBean(
                            value[7 + index].toInt() and 0xff,
                            endTimestamp - index * timeInterval * 60
                        )
                    )
                }
                callbackHandler.post { notifyHeartBeats(data) }
            }

            GattInfo.BLOOD_OXYGEN_CHAR -> {
                // Same layout as the heart-rate packet, delivered to autoBloodOxygenCallback.
                val totalNumber = value[0].toInt() and 0xff
                val endTimestamp = ((value[1].toInt() and 0xff shl 24) or (value[2].toInt() and 0xff shl 16) or
                        (value[3].toInt() and 0xff shl 8) or (value[4].toInt() and 0xff)).toLong()
                val timeInterval = (value[5].toInt() and 0xff shl 8) or (value[6].toInt() and 0xff)
                val data = arrayListOf<AutoBloodOxygenBean>()
                for (index in 0 until totalNumber) {
                    data.add(
                        AutoBloodOxygenBean(
                            value[7 + index].toInt() and 0xff,
                            endTimestamp - index * timeInterval * 60
                        )
                    )
                }
                callbackHandler.post { notifyBloodOxygen(data) }
            }

            GattInfo.BLOOD_PRESSURE_CHAR -> {
                // Two bytes per sample from offset 7, so 3 samples use bytes 7-12 and sample 1
                // sits at 9 and 10.
                val totalNumber = value[0].toInt() and 0xff
                val endTimestamp = ((value[1].toInt() and 0xff shl 24) or (value[2].toInt() and 0xff shl 16) or
                        (value[3].toInt() and 0xff shl 8) or (value[4].toInt() and 0xff)).toLong()
                val timeInterval = (value[5].toInt() and 0xff shl 8) or (value[6].toInt() and 0xff)
                val data = arrayListOf<AutoBloodPressureBean>()
                for (index in 0 until totalNumber) {
                    data.add(
                        AutoBloodPressureBean(
                            value[7 + index * 2].toInt() and 0xff,
                            value[7 + index * 2 + 1].toInt() and 0xff,
                            endTimestamp - index * timeInterval * 60
                        )
                    )
                }
                callbackHandler.post { deliverAutoBloodPressure(data) }
            }

            GattInfo.ECG_CHAR -> {
                // Unlike the other sample streams, the interval is not multiplied by 60. End 1000,
                // interval 2 and 3 samples give 1000, 998 and 996.
                val totalNumber = value[0].toInt() and 0xff
                val endTimestamp = ((value[1].toInt() and 0xff shl 24) or (value[2].toInt() and 0xff shl 16) or
                        (value[3].toInt() and 0xff shl 8) or (value[4].toInt() and 0xff)).toLong()
                val timeInterval = (value[5].toInt() and 0xff shl 8) or (value[6].toInt() and 0xff)
                val data = arrayListOf<EcgBean>()
                for (index in 0 until totalNumber) {
                    data.add(
                        EcgBean(
                            value[7 + index].toInt() and 0xff,
                            endTimestamp - index * timeInterval
                        )
                    )
                }
                callbackHandler.post { deliverEcgData(data) }
            }

            GattInfo.NOTIFY_UPLOAD_CHARACTERISTIC -> {
                // Byte 0 selects the packet type, and unknown types are ignored.
                when (value[0].toInt() and 0xff) {
                    // Types 8 and 9 call settingInfoCallback directly on mainHandler's thread
                    // instead of posting to callbackHandler.
                    8 -> {
                        settingInfoCallback?.result(ByteUtils.bytesToHex(value))
                        return
                    }

                    9 -> {
                        settingInfoCallback?.result(CMD_TAKE_PICTURE)
                        return
                    }

                    10 -> {
                        if (value[1] == 255.toByte()) {
                            return
                        }
                        val curIndex = value[1].toInt() and 0xff
                        val totalNumber = value[2].toInt() and 0xff
                        if (LogConfig.enabled) {
                            Log.i("yy", "SPORT_DATA START curIndex=$curIndex,totalNumber=$totalNumber")
                        }
                        // Packet 1 is the header: sport type at 3, start and end times at 4-7 and
                        // 8-11, 16-bit steps, calories and distance at 12-17, and the number of
                        // detail records at 18-19.
                        if (curIndex == 1) {
                            // 当前包为第一包,解析头部数据
                            sportDetailCount = (value[18].toInt() and 0xff shl 8) or (value[19].toInt() and 0xff)
                            sportType = value[3].toInt() and 0xff
                            sportStartTime = ((value[4].toInt() and 0xff shl 24) or (value[5].toInt() and 0xff shl 16) or
                                    (value[6].toInt() and 0xff shl 8) or (value[7].toInt() and 0xff)).toLong()
                            sportEndTime = ((value[8].toInt() and 0xff shl 24) or (value[9].toInt() and 0xff shl 16) or
                                    (value[10].toInt() and 0xff shl 8) or (value[11].toInt() and 0xff)).toLong()
                            sportStep = (value[12].toInt() and 0xff shl 8) or (value[13].toInt() and 0xff)
                            sportCalories = (value[14].toInt() and 0xff shl 8) or (value[15].toInt() and 0xff)
                            sportDistance = (value[16].toInt() and 0xff shl 8) or (value[17].toInt() and 0xff)
                            sportDetailList.clear()
                        } else {
                            // 计算当前包含的运动详情数据
                            val maxPacket = if (curIndex == totalNumber) {
                                // Detail packets hold four 4-byte records from offset 4, and the
                                // last holds detailCount % 4, where 0 means four. With 10 records
                                // over packets 2-4, the packets carry 4, 4 and 2.
                                sportDetailCount % 4
                            } else {
                                4
                            }.let {
                                if (it == 0) 4 else it
                            }
                            (0 until maxPacket).forEach { index ->
                                val sportDetailBean = SportDetailBean(
                                    sportStartTime + (curIndex - 2) * 4 * sportDetailInterval + sportDetailInterval * index,
                                    value[4 + index * 4].toInt() and 0xff,
                                    (value[4 + index * 4 + 1].toInt() and 0xff shl 4) or (value[4 + index * 4 + 2].toInt() and 0xF0 shr 4),
                                    (value[4 + index * 4 + 2].toInt() and 0xF shl 8) or (value[4 + index * 4 + 3].toInt() and 0xff)
                                )
                                if (LogConfig.enabled) {
                                    Log.i("yy", "sportDetailBean=$sportDetailBean")
                                }
                                // Record times step by sportDetailInterval seconds from the start:
                                // packet 3, record 1, with interval 180 is start + 1*4*180 + 180 =
                                // start + 900. Bytes 12 34 56 after each record's first byte split
                                // into two 12-bit values, 0x123 (291) and 0x456 (1110).
                                sportDetailList.add(sportDetailBean)
                            }
                        }
                        if (LogConfig.enabled) {
                            Log.i("yy", "SPORT_DATA END curIndex=$curIndex,totalNumber=$totalNumber")
                        }
                        // Only the last packet builds the SportBean. The next packet with index 1
                        // resets the header fields and the list.
                        if (curIndex != totalNumber) {
                            return
                        }
                        val sportBean = SportBean(sportType, sportStartTime, sportEndTime, sportStep, sportCalories, sportDistance, sportDetailList)
                        callbackHandler.post { notifySport(sportBean) }
                    }

                    // Reported as CMD_UPLOAD_DIAL_PLATE through settingInfoCallback.
                    11 -> {
                        callbackHandler.post { pushDialPlateSuccess() }
                    }

                    // Type 13 sets pushStoppedByDevice through pushDialPlateFailure, and the dial
                    // push loops check it before and while waiting on each frame.
                    13 -> {
                        callbackHandler.post { pushDialPlateFailure() }
                    }

                    // Six bytes per reading from offset 2: a signed 16-bit value in tenths of a
                    // degree, then a 32-bit timestamp. Bytes 01 6D give 365, so 36.5.
                    14 -> {
                        val totalNumber = value[1].toInt() and 0xff
                        val results = arrayListOf<BodyTemperatureBean>()
                        for (index in 0 until totalNumber) {
                            results.add(
                                BodyTemperatureBean(
                                    ((value[2 + index * 6].toInt() and 0xff shl 8) or (value[3 + index * 6].toInt() and 0xff)).toShort() / 10f,
                                    ((value[4 + index * 6].toInt() and 0xff shl 24) or (value[5 + index * 6].toInt() and 0xff shl 16) or
                                            (value[6 + index * 6].toInt() and 0xff shl 8) or (value[7 + index * 6].toInt() and 0xff)).toLong()
                                )
                            )
                        }
                        callbackHandler.post { deliverBodyTemperature(results) }
                    }

                    else -> {
                        return
                    }
                }
            }
        }
    }


    /**
     * Set by handleCharacteristicWrite for opcode 0x05 and reset by sendDeviceTime.
     */
    var setDeviceTimeSuccess = false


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
        // Subscribes the sleep characteristic under NOTIFY_UPLOAD_SERVICE.
        setNotificationEnabled(
            true,
            GattInfo.NOTIFY_UPLOAD_SERVICE,
            GattInfo.SLEEP_INFO_CHAR,
            GattInfo.DEFAULT_NOTIFY_ENABLE_DESCRIPTOR
        )
    }

    /**
     *
     * 启用血氧数据通知
     */
    private fun enableBloodOxygenNotify() {
        // Blood oxygen lives under COMMAND_SERVICE, not NOTIFY_UPLOAD_SERVICE, and
        // findCharacteristicByUuid needs the right service to find it.
        setNotificationEnabled(
            true,
            GattInfo.COMMAND_SERVICE,
            GattInfo.BLOOD_OXYGEN_CHAR,
            GattInfo.DEFAULT_NOTIFY_ENABLE_DESCRIPTOR
        )
    }


    /**
     * Set by descriptorWrite for SEGMENT_STEPS_MEASUREMENT.
     */
    var firmwareLogDone = false


    /**
     * Firmware log lines arrive as 0x80 packets on the segment-steps characteristic and as reads
     * of CONTENT_CHARACTERISTIC, both delivered through notifyFirmwareLog.
     */
    private fun listenFirmwareLog2(back: BleCallBack<String>?) {
        firmwareLogCallback = back
        // This is reset so that a true value from a previous session does not end this loop after
        // one pass.
        firmwareLogDone = false
        if (LogConfig.enabled) {
            Log.i("yy", "listenFirmwareLog start")
        }
        // Upload notification stays on while a listener is set, off otherwise
        do {
            enableUploadNotify(back != null)
            Thread.sleep(connectInterval)
        } while (!firmwareLogDone && isConnected() && bluetoothGatt != null)
        if (LogConfig.enabled) {
            Log.i("yy", "listenFirmwareLog end")
        }
    }

    /**
     * Public, unlike the other workers, so a direct call blocks the caller's thread. BleApi's
     * setBleTakePicEnable runs it on commandHandler instead.
     */
    fun setBleTakePicEnable2(enable: Int) {
        takePicAcked = false
        if (LogConfig.enabled) {
            Log.i("yy", "setBleTakePicEnable start")
        }
        writeCharacteristic(
            GattInfo.COMMAND_SERVICE,
            GattInfo.COMMAND_CHARACTERISTIC,
            byteArrayOf(0x11.toByte(), enable.toByte())
        )
        Thread.sleep(commandDelayMs)
        while (!takePicAcked && isConnected() && bluetoothGatt != null) {
            writeCharacteristic(
                GattInfo.COMMAND_SERVICE,
                GattInfo.COMMAND_CHARACTERISTIC,
                byteArrayOf(0x11.toByte(), enable.toByte())
            )
            Thread.sleep(commandDelayMs)
        }
        if (LogConfig.enabled) {
            Log.i("yy", "setBleTakePicEnable end")
        }
    }


    private fun getDeviceHardWareVersion2(bleCallBack: BleCallBack<String>) {
        this.hardwareVersionCallback = bleCallBack
        this.hardwareVersionDone = false
        if (LogConfig.enabled) {
            Log.i("yy", "getDeviceHardWareVersion-->start")
        }
        do {
            readCharacteristic(
                GattInfo.DEVICE_INFO_SERVICE,
                GattInfo.HARDWARE_VERSION_CHARACTERISTIC
            )
            Thread.sleep(commandDelayMs)
            // The flag is checked after the sleep, so a reply posted during those 200 ms ends the
            // loop before another read goes out.
            if (hardwareVersionDone) break
        } while (isConnected() && bluetoothGatt != null)
        if (LogConfig.enabled) {
            Log.i("yy", "getDeviceHardWareVersion-->start")
        }
    }

    /**
     * Writes [28 = 0x1C, enable]. hrsCmdAcked is set from the 0x1C first byte.
     */
    private fun setHrsCmd(enable: Int) {
        hrsCmdAcked = false
        if (LogConfig.enabled) {
            Log.i("yy", "setHRSCmd-->start enable=$enable")
        }
        writeCharacteristic(
            GattInfo.COMMAND_SERVICE,
            GattInfo.COMMAND_CHARACTERISTIC,
            byteArrayOf(28, enable.toByte())
        )
        Thread.sleep(commandDelayMs)
        while (!hrsCmdAcked && isConnected() && bluetoothGatt != null) {
            writeCharacteristic(
                GattInfo.COMMAND_SERVICE,
                GattInfo.COMMAND_CHARACTERISTIC,
                byteArrayOf(28, enable.toByte())
            )
            Thread.sleep(commandDelayMs)
        }
        if (LogConfig.enabled) {
            Log.i("yy", "setHRSCmd-->end enable=$enable")
        }
    }

    private fun unbind2() {
        unbindAcked = false
        if (LogConfig.enabled) {
            Log.i("yy", "unbind start")
        }
        // Unbind is the single opcode byte 0x10, and unbindAcked serves as its ack flag.
        writeCharacteristic(
            GattInfo.COMMAND_SERVICE,
            GattInfo.COMMAND_CHARACTERISTIC,
            byteArrayOf(0x10)
        )
        Thread.sleep(commandDelayMs)
        while (!unbindAcked && isConnected() && bluetoothGatt != null) {
            writeCharacteristic(
                GattInfo.COMMAND_SERVICE,
                GattInfo.COMMAND_CHARACTERISTIC,
                byteArrayOf(0x10)
            )
            Thread.sleep(commandDelayMs)
        }
        if (LogConfig.enabled) {
            Log.i("yy", "unbind end")
        }
    }

    private fun notifyFirmwareUploadDataCmd2(type: Int) {
        firmwareUploadDataCmdAcked = false
        Log.i("yy", "notifyFirmwareUploadDataCmd-->start type=$type")
        // This logs whether or not LogConfig.enabled is set, and firmwareUploadDataCmdAcked serves as
        // its ack flag.
        writeCharacteristic(
            GattInfo.COMMAND_SERVICE,
            GattInfo.COMMAND_CHARACTERISTIC,
            byteArrayOf(30, type.toByte())
        )
        Thread.sleep(commandDelayMs)
        while (!firmwareUploadDataCmdAcked && isConnected() && bluetoothGatt != null) {
            writeCharacteristic(
                GattInfo.COMMAND_SERVICE,
                GattInfo.COMMAND_CHARACTERISTIC,
                byteArrayOf(30, type.toByte())
            )
            Thread.sleep(commandDelayMs)
        }
        Log.i("yy", "notifyFirmwareUploadDataCmd-->end type=$type")
    }

    /**
     * The frame is opcode 6 followed by hour as two bytes from ByteUtils.intToBytes. The data
     * array is built once and reused for every retry.
     */
    private fun setAutoHeart2(hour: Int) {
        autoHeartAcked = false
        val command = byteArrayOf(6)
        val hourBytes = ByteUtils.intToBytes(hour, 2)
        val data = ByteArray(command.size + hourBytes.size)
        System.arraycopy(command, 0, data, 0, command.size)
        System.arraycopy(hourBytes, 0, data, command.size, hourBytes.size)
        if (LogConfig.enabled) {
            Log.i("yy", "setAutoHeart start")
        }
        writeCharacteristic(
            GattInfo.COMMAND_SERVICE,
            GattInfo.COMMAND_CHARACTERISTIC,
            data
        )
        Thread.sleep(commandDelayMs)
        while (!autoHeartAcked && isConnected() && bluetoothGatt != null) {
            writeCharacteristic(
                GattInfo.COMMAND_SERVICE,
                GattInfo.COMMAND_CHARACTERISTIC,
                data
            )
            Thread.sleep(commandDelayMs)
        }
        if (LogConfig.enabled) {
            Log.i("yy", "setAutoHeart end")
        }
    }

    /**
     * Set by descriptorWrite for SEGMENT_STEPS_MEASUREMENT. The dial pushes go ahead only while it
     * is true.
     */
    var dialPlateNotifyAcked = false

    /**
     * Set by a lone byte 4 on the segment-steps characteristic or by a type-13 upload packet, and
     * cleared only by enablePushDialPlateNotify. The contact, message, notification and QR pushes
     * do not consult it.
     */
    var pushStoppedByDevice = false

    /**
     * Called by both dial pushes on commandHandler's thread. It loops until the segment-steps
     * descriptor write succeeds or the link drops, reading the connected field that isConnected
     * returns.
     */
    @Throws(InterruptedException::class)
    fun enablePushDialPlateNotify() {
        dialPlateNotifyAcked = false
        pushStoppedByDevice = false
        if (LogConfig.enabled) {
            Log.i("yy", "enablePushDialPlateNotify start")
        }
        do {
            enableUploadNotify(true)
            Thread.sleep(connectInterval)
        } while (!dialPlateNotifyAcked && connected && bluetoothGatt != null)
        if (LogConfig.enabled) {
            Log.i("yy", "enablePushDialPlateNotify end")
        }
    }

    /**
     * Targets NOTIFY_UPLOAD_CHARACTERISTIC, while enableUploadNotify targets
     * SEGMENT_STEPS_MEASUREMENT.
     */
    fun enableUploadNotify2(enable: Boolean) {
        setNotificationEnabled(
            enable,
            GattInfo.NOTIFY_UPLOAD_SERVICE,
            GattInfo.NOTIFY_UPLOAD_CHARACTERISTIC,
            GattInfo.DEFAULT_NOTIFY_ENABLE_DESCRIPTOR
        )
    }

    /**
     * Subscribes AUTO_HEART_CHAR under NOTIFY_UPLOAD_SERVICE.
     */
    fun enableAutoHeartNotify() {
        setNotificationEnabled(
            true,
            GattInfo.NOTIFY_UPLOAD_SERVICE,
            GattInfo.AUTO_HEART_CHAR,
            GattInfo.DEFAULT_NOTIFY_ENABLE_DESCRIPTOR
        )
    }

    /**
     * ECG lives under COMMAND_SERVICE.
     */
    fun enableEcgNotify() {
        setNotificationEnabled(
            true,
            GattInfo.COMMAND_SERVICE,
            GattInfo.ECG_CHAR,
            GattInfo.DEFAULT_NOTIFY_ENABLE_DESCRIPTOR
        )
    }

    fun handleCharacteristicRead(status: Int, uuid: UUID, byteArray: ByteArray) {
        val hexValue = ByteUtils.bytesToHex(byteArray)
        val readLog =
            "\u8bfb\u53d6\u7279\u5f81\u503cstatus=$status,uuid=$uuid,size=${byteArray.size},hexValue=$hexValue"
        if (LogConfig.enabled) {
            Log.i("yy", readLog)
        }
        // Any other status ends handling with no callback. GATT_READ_NOT_PERMITTED gets its own
        // log message.
        if (status != BluetoothGatt.GATT_SUCCESS) {
            val failLog =
                if (status != BluetoothGatt.GATT_READ_NOT_PERMITTED) "\u7279\u5f81\u8bfb\u53d6\u5931\u8d25 status = $status" else "\u65e0\u53ef\u8bfb\u6743\u9650"
            if (LogConfig.enabled) {
                Log.i("yy", failLog)
            }
            return
        }
        // Read results are routed by characteristic UUID, and several UUIDs double as different
        // queries depending on the reply's length or first byte.
        if (uuid == GattInfo.CONTENT_CHARACTERISTIC) {
            val firmwareLog = String(byteArray)
            callbackHandler.post { notifyFirmwareLog(firmwareLog) }
            return
        }
        if (uuid == GattInfo.HARDWARE_VERSION_CHARACTERISTIC) {
            val hardwareVersion = String(byteArray)
            callbackHandler.post { notifyHardwareVersion(hardwareVersion) }
            return
        }
        // Here TOTAL_STEPS_MEASUREMENT is the protocol version query from requestProtocolVersion,
        // decoded exactly like the software version.
        if (uuid == GattInfo.SOFTWARE_VERSION_CHARACTERISTIC || uuid == GattInfo.TOTAL_STEPS_MEASUREMENT) {
            // Byte 0 and zero bytes are skipped. A version in bytes 1-5 followed by seven zero
            // bytes gives a 5-character string. Replies of any other length are ignored.
            if (byteArray.size == 13) {
                val arrayList = ArrayList<Int>()
                // Skips the leading byte and zero bytes, each kept byte goes one slot earlier
                for ((index, b) in byteArray.withIndex()) {
                    if (index > 0 && b != 0.toByte()) arrayList.add(index - 1, b.toInt())
                }
                val versionBytes = ByteArray(arrayList.size)
                var index = 0
                for (i in arrayList) {
                    versionBytes[index] = i.toByte()
                    index++
                }
                val version = String(versionBytes)
                // Chooses the notifier by the UUID captured before posting.
                callbackHandler.post { if (uuid == GattInfo.SOFTWARE_VERSION_CHARACTERISTIC) notifySoftwareVersion(version) else notifyProtocolVersion(version) }
                return
            }
            return
        }
        if (uuid == GattInfo.SLEEP_INFO_CHAR) {
            // Fixed offsets: device type, subtype, screen shape and screen type at 1-4; width at
            // 5-6 and height at 7-8, high byte first; then 13-byte model, 9-byte firmware and
            // 12-byte protocol text at 9, 22 and 31. Width bytes 01 68 give 360.
            if (byteArray.size == 43 && byteArray[0].toInt() == 1) {
                val deviceType = byteArray[1].toInt() and 255
                val deviceSubType = byteArray[2].toInt() and 255
                val screenShape = byteArray[3].toInt() and 255
                val screenType = byteArray[4].toInt() and 255
                val screenWidthLow = byteArray[6].toInt() and 255
                val screenWidthHigh = byteArray[5].toInt() and 255
                val screenHeightLow = byteArray[8].toInt() and 255
                val screenHeightHigh = byteArray[7].toInt() and 255
                val modelBytes = ByteArray(13)
                val firmwareVersionBytes = ByteArray(9)
                val protocolVersionBytes = ByteArray(12)
                System.arraycopy(byteArray, 9, modelBytes, 0, modelBytes.size)
                System.arraycopy(byteArray, 22, firmwareVersionBytes, 0, firmwareVersionBytes.size)
                System.arraycopy(byteArray, 31, protocolVersionBytes, 0, protocolVersionBytes.size)
                val model = DataDecoder.decode(modelBytes)
                val firmwareVersion = DataDecoder.decode(firmwareVersionBytes)
                val protocolVersion = DataDecoder.decode(protocolVersionBytes)
                val infoLog =
                    "model=$model,firmwareVersion=$firmwareVersion,protocolVersion=$protocolVersion"
                if (LogConfig.enabled) {
                    Log.i("yy", infoLog)
                }
                val deviceInfoBean = DeviceInfoBean(
                    deviceType, deviceSubType, model, screenShape, screenType,
                    (screenWidthHigh shl 8) or screenWidthLow, (screenHeightHigh shl 8) or screenHeightLow,
                    firmwareVersion, protocolVersion, "0"
                )
                // Posted to mainHandler, the thread this already runs on, so deviceInfoCallback is
                // called on the connection thread rather than on the main looper used for other
                // results.
                mainHandler.post { notifyDeviceInfo(deviceInfoBean) }
                return
            }
            // The 47-byte layout is the 43-byte one plus a fourth 4-byte block at 43-46. It is
            // reported through the same notifier, and the 43-byte path passes "0" for that
            // field.
            if (byteArray.size == 47 && byteArray[0].toInt() == 1) {
                val deviceType = byteArray[1].toInt() and 255
                val deviceSubType = byteArray[2].toInt() and 255
                val screenShape = byteArray[3].toInt() and 255
                val screenType = byteArray[4].toInt() and 255
                val screenWidthLow = byteArray[6].toInt() and 255
                val screenWidthHigh = byteArray[5].toInt() and 255
                val screenHeightLow = byteArray[8].toInt() and 255
                val screenHeightHigh = byteArray[7].toInt() and 255
                val modelBytes = ByteArray(13)
                val firmwareVersionBytes = ByteArray(9)
                val protocolVersionBytes = ByteArray(12)
                val adapterNumBytes = ByteArray(4)
                System.arraycopy(byteArray, 9, modelBytes, 0, modelBytes.size)
                System.arraycopy(byteArray, 22, firmwareVersionBytes, 0, firmwareVersionBytes.size)
                System.arraycopy(byteArray, 31, protocolVersionBytes, 0, protocolVersionBytes.size)
                System.arraycopy(byteArray, 43, adapterNumBytes, 0, adapterNumBytes.size)
                val model = DataDecoder.decode(modelBytes)
                val firmwareVersion = DataDecoder.decode(firmwareVersionBytes)
                val protocolVersion = DataDecoder.decode(protocolVersionBytes)
                val adapterNum = DataDecoder.decode(adapterNumBytes)
                val infoLog =
                    "model=$model,firmwareVersion=$firmwareVersion,protocolVersion=$protocolVersion,adapterNum=$adapterNum"
                if (LogConfig.enabled) {
                    Log.i("yy", infoLog)
                }
                val deviceInfoBean = DeviceInfoBean(
                    deviceType, deviceSubType, model, screenShape, screenType,
                    (screenWidthHigh shl 8) or screenWidthLow, (screenHeightHigh shl 8) or screenHeightLow,
                    firmwareVersion, protocolVersion, adapterNum
                )
                mainHandler.post { notifyDeviceInfo(deviceInfoBean) }
                return
            }
            return
        }
        if (uuid == GattInfo.DEVICE_NAME_CHARACTERISTIC) {
            val deviceName = String(byteArray)
            callbackHandler.post { notifyDeviceName(deviceName) }
            return
        }
        if (uuid == GattInfo.BATTERY_LEVEL_CHARACTERISTIC) {
            // The level byte is read signed here, while battery notifications mask it to 0..255.
            val batteryLevel = byteArray[0].toInt()
            callbackHandler.post { notifyBatteryLevel(batteryLevel) }
            return
        }
        if (uuid == GattInfo.SEGMENT_STEPS_MEASUREMENT) {
            // Only replies starting with 2 carry the dial id. Others leave dialPlateIdDone false,
            // and getDialPlateId2 reads again.
            if (byteArray[0].toInt() == 2) {
                val dialPlateId = (byteArray[2].toInt() and 255) or ((byteArray[1].toInt() and 255) shl 8)
                callbackHandler.post { notifyDialPlateId(dialPlateId) }
                return
            }
            return
        }
        if (uuid == GattInfo.NOTIFY_UPLOAD_CHARACTERISTIC &&
            (byteArray[0].toInt() and 255) == 12
        ) {
            // Multi-byte fields are big-endian: steps at 1-2, sleep time at 3-4, single-byte
            // readings at 5-10, distance at 11-12, calories at 13-14 and total distance at 15-18.
            // The bean takes high pressure before low, the reverse of the byte order.
            val step = (byteArray[2].toInt() and 255) or ((byteArray[1].toInt() and 255) shl 8)
            val sleepTime = (byteArray[4].toInt() and 255) or ((byteArray[3].toInt() and 255) shl 8)
            val ecg = byteArray[5].toInt() and 255
            val heartRate = byteArray[6].toInt() and 255
            val bloodOxygen = byteArray[7].toInt() and 255
            val bloodLowPressure = byteArray[8].toInt() and 255
            val bloodHighPressure = byteArray[9].toInt() and 255
            val sportType = byteArray[10].toInt() and 255
            val distance = (byteArray[12].toInt() and 255) or ((byteArray[11].toInt() and 255) shl 8)
            val totalCalorie = (byteArray[14].toInt() and 255) or ((byteArray[13].toInt() and 255) shl 8)
            val totalDistance = (byteArray[18].toInt() and 255) or
                ((byteArray[15].toInt() and 255) shl 24) or
                ((byteArray[16].toInt() and 255) shl 16) or
                ((byteArray[17].toInt() and 255) shl 8)
            // Optional trailing fields, present only on longer packets
            val rawTemperature = if (byteArray.size >= 21) {
                (((byteArray[20].toInt() and 255) or ((byteArray[19].toInt() and 255) shl 8)).toShort()).toInt()
            } else {
                0
            }
            val hrv = if (byteArray.size >= 22) byteArray[21].toInt() and 255 else 0
            // Temperature is a signed 16-bit count of tenths: bytes 01 6D give 36.5, and bytes FF
            // F6 give -10, so -1.0.
            val bodyTemperature = (rawTemperature.toFloat() / 10)
            val pressure = if (byteArray.size >= 23) byteArray[22].toInt() and 255 else 0
            val lastDataBean = LastDataBean(
                step,
                sleepTime,
                ecg,
                heartRate,
                bloodOxygen,
                bloodHighPressure,
                bloodLowPressure,
                sportType,
                distance,
                totalCalorie,
                totalDistance,
                bodyTemperature,
                hrv,
                pressure
            )
            callbackHandler.post { notifyLastData(lastDataBean) }
        }
    }


    /** The connected.  */
    private var connected = false
    /**
     * connected is set true only by a successful STATE_CONNECTED callback and false by the
     * disconnect paths. Every retry loop checks it.
     */
    fun isConnected(): Boolean = connected

    /** 请求的MTU大小 */
    private val requestMtuSize: Int = 512


    /** 表盘分包重发等待时间 */
    private val commandTimeout: Long = 100L


    /**
     * Sends the whole file, read into memory first, in frames of opcode 24 (0x18), a 2-byte count,
     * a 2-byte index and up to mtu - 8 file bytes. Each frame is resent until dialWriteIndex,
     * taken from the completed write's index bytes, equals it.
     */
    private fun pushDialPlate2(filePath: String, callback: BlePushDataCallback) {
        // Subscribes the segment-steps characteristic first and clears pushStoppedByDevice, so
        // stop requests from the device can reach this loop.
        enablePushDialPlateNotify()
        if (LogConfig.enabled) {
            Log.i("yy", "pushDialPlate-->start")
        }
        // Returns without posting any callback when the flag is false, which happens only when the
        // link dropped while the notify on the line above was being enabled.
        if (!dialPlateNotifyAcked) {
            return
        }
        // Reset after the subscribe, so an index left over from an earlier push cannot match frame
        // 1 of this one.
        dialWriteIndex = 0

        val DEFAULT_PACK_DATA_LENGTH = 5 // 分包数据固定长度
        // With the default mtu of 23 this is 15 payload bytes per frame; after a 512 MTU it is
        // 504.
        val packageSize = mtu - 3 - DEFAULT_PACK_DATA_LENGTH
        val file = File(filePath)
        val dialPlatePackage = file.readBytes()
        // Rounds the packet count up. A 100-byte file with 15-byte payloads gives 7 packets, the
        // last holding 10 bytes. An empty file gives 0 packets, so only onPushDataStart is
        // posted.
        val total = if (dialPlatePackage.size % packageSize == 0) {
            dialPlatePackage.size / packageSize
        } else {
            dialPlatePackage.size / packageSize + 1
        }
        // 更新状态开始push
        callbackHandler.post {
            callback.onPushDataStart()
        }
        // Starts at -1 so the first frame always reports. With 7 frames the reports are 14, 28,
        // 42, 57, 71, 85 and 100. With hundreds of frames, several frames share a percentage and
        // only the first of each is reported.
        var progress = -1
        for (index in 1..total) {
            // 检测当前状态
            if (!isConnected() || bluetoothGatt == null) {// 断开连接、停止推送
                callbackHandler.post {
                    callback.onPushDataError("连接已断开")
                }
                break
            }

            if (pushStoppedByDevice) {// 停止push
                callbackHandler.post {
                    callback.onPushDataError("接收到设备端停止发送数据指令，停止发送数据")
                }
                break
            }
            // Count and index come from ByteUtils.long2Byte with 2 bytes, and
            // handleCharacteristicWrite reads them back big-endian from bytes 3 and 4.
            val header = byteArrayOf(24)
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
            if (progressTemp != progress) {
                progress = progressTemp
                callbackHandler.post {
                    callback.onPushDataProgress(progressTemp)
                }
            }
            if (index == total) {
                // 发送推送完成状态
                callbackHandler.post {
                    callback.onPushDataComplete()
                }
            }

            if (LogConfig.enabled) {
                Log.i("yy", "index=${index},total=${total}")
            }
            // 写数据
            writeCharacteristic(
                service = GattInfo.COMMAND_SERVICE,
                characteristic = GattInfo.PUSH_DATA_CHARACTERISTIC,
                data = tempData
            )
            // The 10 ms pause lets the write callback record this index before the first check.
            Thread.sleep(10)
            // Resends the same packet every commandTimeout plus 10 ms until dialWriteIndex reaches
            // this index. There is no retry limit; only a disconnect or the pushStoppedByDevice
            // flag ends the wait.
            while (true) {
                if (index != dialWriteIndex) {
                    // 检测当前状态
                    if (!isConnected() || bluetoothGatt == null) {// 断开连接、停止推送
                        callbackHandler.post {
                            callback.onPushDataError("连接已断开")
                        }
                        // This only leaves the wait loop. Unless this was the last packet, the
                        // next outer iteration sees the same state and also posts
                        // onPushDataError.
                        break
                    }

                    if (pushStoppedByDevice) {// 停止push
                        callbackHandler.post {
                            callback.onPushDataError("接收到设备端停止发送数据指令，停止发送数据")
                        }
                        break
                    }
                    if (LogConfig.enabled) {
                        Log.i("yy", "index=${index},writeDialIndex=${dialWriteIndex}")
                    }
                    Thread.sleep(commandTimeout)
                    // 写数据
                    writeCharacteristic(
                        service = GattInfo.COMMAND_SERVICE,
                        characteristic = GattInfo.PUSH_DATA_CHARACTERISTIC,
                        data = tempData
                    )
                    Thread.sleep(10)
                } else {
                    break
                }
            }
            // Spaces acknowledged frames by commandTimeout, 100 ms.
            Thread.sleep(commandTimeout)
        }
        if (LogConfig.enabled) {
            Log.i("yy", "pushDialPlate-->end")
        }
    }

    /**
     * Writes [9, type] using the same retry pattern, written as while(true) with a break.
     */
    private fun sendLanguage(type: Int) {
        languageAcked = false
        if (LogConfig.enabled) {
            Log.i("yy", "setLanguage start")
        }
        val data = byteArrayOf(9, type.toByte())
        writeCharacteristic(
            service = GattInfo.COMMAND_SERVICE,
            characteristic = GattInfo.COMMAND_CHARACTERISTIC,
            data = data
        )
        Thread.sleep(commandDelayMs)
        while (true) {
            if (!languageAcked && isConnected() && bluetoothGatt != null) {
                writeCharacteristic(
                    service = GattInfo.COMMAND_SERVICE,
                    characteristic = GattInfo.COMMAND_CHARACTERISTIC,
                    data = data
                )
                Thread.sleep(commandDelayMs)
            } else {
                break
            }
        }

        if (LogConfig.enabled) {
            Log.i("yy", "setLanguage end")
        }
    }

    /**
     * Writes [18 = 0x12, 1 or 0]. ecgTestEnableAcked is set from the 0x12 first byte.
     */
    private fun setEcgTestEnable2(isEnable: Boolean) {
        ecgTestEnableAcked = false
        if (LogConfig.enabled) {
            Log.i("yy", "setEcgTestEnable start")
        }
        val enable: Int = if (isEnable) {
            1
        } else {
            0
        }
        val data = byteArrayOf(18, enable.toByte())
        writeCharacteristic(
            service = GattInfo.COMMAND_SERVICE,
            characteristic = GattInfo.COMMAND_CHARACTERISTIC,
            data = data
        )
        Thread.sleep(commandDelayMs)
        while (true) {
            if (!ecgTestEnableAcked && isConnected() && bluetoothGatt != null) {
                writeCharacteristic(
                    service = GattInfo.COMMAND_SERVICE,
                    characteristic = GattInfo.COMMAND_CHARACTERISTIC,
                    data = data
                )
                Thread.sleep(commandDelayMs)
            } else {
                break
            }
        }

        if (LogConfig.enabled) {
            Log.i("yy", "setEcgTestEnable end")
        }
    }

    /**
     * 7-byte frame: opcode 26 (0x1A), enable, type, and the current Unix time in seconds as four
     * bytes. The time is taken once, so retries resend the same stamp.
     */
    private fun setSportCmd2(type: Int, isEnable: Boolean) {
        sportCmdAcked = false
        if (LogConfig.enabled) {
            Log.i("yy", "setSportCmd-->start type=$type,enable=${if (isEnable) 1 else 0}")
        }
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
            service = GattInfo.COMMAND_SERVICE,
            characteristic = GattInfo.COMMAND_CHARACTERISTIC,
            data = data
        )
        Thread.sleep(commandDelayMs)
        while (true) {
            if (!sportCmdAcked && isConnected() && bluetoothGatt != null) {
                writeCharacteristic(
                    service = GattInfo.COMMAND_SERVICE,
                    characteristic = GattInfo.COMMAND_CHARACTERISTIC,
                    data = data
                )
                Thread.sleep(commandDelayMs)
            } else {
                break
            }
        }
        if (LogConfig.enabled) {
            Log.i("yy", "setSportCmd-->end type=$type,enable=${if (isEnable) 1 else 0}")
        }
    }

    /**
     * Reads the battery level every 200 ms until notifyBatteryLevel, on callbackHandler, sets
     * batteryLevelReady. batteryCallBack is cleared after one value, unlike batteryLevelCallback,
     * which receives notifications.
     */
    private fun getBatteryLevel2(callBack: BleCallBack<Int>) {
        batteryCallBack = callBack
        batteryLevelReady = false

        if (LogConfig.enabled) {
            Log.i("yy", "getBatteryLevel-->start")
        }
        while (true) {
            readCharacteristic(
                GattInfo.BATTERY_SERVICE,
                GattInfo.BATTERY_LEVEL_CHARACTERISTIC
            )
            Thread.sleep(commandDelayMs)
            if (batteryLevelReady || !isConnected() || bluetoothGatt == null) {
                break
            }
        }

        if (LogConfig.enabled) {
            Log.i("yy", "getBatteryLevel-->end")
        }
    }

    /**
     * 10-byte frame: opcode 24 (0x18), 0x00, sex, height, weight and year as 16-bit big-endian
     * values, then month and day. Weight 70 gives 00 46 and year 1990 gives 07 C6. Single-byte
     * fields keep only their low 8 bits.
     */
    private fun setUserInfo2(userBean: UserBean) {
        setUserInfoAcked = false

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

        if (LogConfig.enabled) {
            Log.i("yy", "setUserInfo-->start userBean=$userBean")
        }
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
            service = GattInfo.COMMAND_SERVICE,
            characteristic = GattInfo.COMMAND_CHARACTERISTIC,
            data = data
        )
        Thread.sleep(commandDelayMs)
        while (true) {
            if (!setUserInfoAcked && isConnected() && bluetoothGatt != null) {
                writeCharacteristic(
                    service = GattInfo.COMMAND_SERVICE,
                    characteristic = GattInfo.COMMAND_CHARACTERISTIC,
                    data = data
                )
                Thread.sleep(commandDelayMs)
            } else {
                break
            }
        }
        if (LogConfig.enabled) {
            Log.i("yy", "setUserInfo-->end userBean=$userBean")
        }
    }

    /**
     * Expects at least four bytes, and notifyUploadFeatureOnOffStatus supplies exactly four. The
     * frame is opcode 23 (0x17) followed by those bytes.
     */
    private fun setUploadFeatureOnOff(dataByteArray: ByteArray) {
        featureOnOffAcked = false
        if (LogConfig.enabled) {
            Log.i("yy", "notifyUploadFeatureOnOffStatus start")
        }
        val data = byteArrayOf(
            23,
            dataByteArray[0],
            dataByteArray[1],
            dataByteArray[2],
            dataByteArray[3]
        )

        writeCharacteristic(
            service = GattInfo.COMMAND_SERVICE,
            characteristic = GattInfo.COMMAND_CHARACTERISTIC,
            data = data
        )
        Thread.sleep(commandDelayMs)
        while (true) {
            if (!featureOnOffAcked && isConnected() && bluetoothGatt != null) {
                writeCharacteristic(
                    service = GattInfo.COMMAND_SERVICE,
                    characteristic = GattInfo.COMMAND_CHARACTERISTIC,
                    data = data
                )
                Thread.sleep(commandDelayMs)
            } else {
                break
            }
        }
        if (LogConfig.enabled) {
            Log.i("yy", "notifyUploadFeatureOnOffStatus end")
        }
    }

    /**
     * Runs on mainHandler. Only a successful connect returns without closing. A clean disconnect
     * and an unexpected drop both fall through to close(), while a failed attempt while not
     * connected returns early without closing.
     */
    fun onConnectionStateChange2(status: Int, newState: Int) {
        if (LogConfig.enabled) {
            Log.d("yy", "Client  status = $status  newState = $newState")
        }
        when {
            status == BluetoothGatt.GATT_SUCCESS -> {
                when (newState) {
                    // 连接成功
                    BluetoothProfile.STATE_CONNECTED -> {
                        connected = true
                        callbackHandler.post {
                            notifyConnectionSuccess()
                        }
                        // Service discovery is not started here. onMtuChanged starts it one second
                        // after a successful MTU change and disconnects if the change fails.
                        bluetoothGatt?.requestMtu(requestMtuSize)
                        return
                    }
                    // 断开成功
                    BluetoothProfile.STATE_DISCONNECTED -> {
                        connected = false
                        callbackHandler.post {
                            notifyDisconnectionOnPush()
                        }
                    }
                    // 未知情况
                    else -> return
                }
            }
            // A non-success status while connected counts as a drop. The flag is cleared first so
            // running loops stop, and the listener hears disConnection.
            connected -> { // 没有正常断开连接
                connected = false
                bluetoothGatt?.disconnect()
                callbackHandler.post {
                    notifyDisconnectionOnBusy()
                }
            }
            else -> { // 连接失败
                // A failed attempt while not connected only informs the listener, and the client
                // stays open.
                callbackHandler.post {
                    notifyConnectionFailure()
                }
                return
            }
        }
        // Releases the client after either disconnect branch; a later connection() creates a new
        // one.
        bluetoothGatt?.close()
    }

    /**
     * Blood pressure lives under COMMAND_SERVICE.
     */
    fun enableBloodPressureNotify() {
        setNotificationEnabled(
            true,
            GattInfo.COMMAND_SERVICE,
            GattInfo.BLOOD_PRESSURE_CHAR,
            GattInfo.DEFAULT_NOTIFY_ENABLE_DESCRIPTOR
        )
    }

    /**
     * Toggles SEGMENT_STEPS_MEASUREMENT, the characteristic that carries most of the multiplexed
     * packet types decoded in dispatchNotification.
     */
    fun enableUploadNotify(isEnable: Boolean) {
        setNotificationEnabled(
            isEnable,
            GattInfo.NOTIFY_UPLOAD_SERVICE,
            GattInfo.SEGMENT_STEPS_MEASUREMENT,
            GattInfo.DEFAULT_NOTIFY_ENABLE_DESCRIPTOR
        )
    }

    /**
     * A disable still writes the descriptor, so descriptorWrite sets batteryLevelDone either way.
     */
    fun enableBatteryNotify(isEnable: Boolean) {
        setNotificationEnabled(
            isEnable,
            GattInfo.BATTERY_SERVICE,
            GattInfo.BATTERY_LEVEL_CHARACTERISTIC,
            GattInfo.DEFAULT_NOTIFY_ENABLE_DESCRIPTOR
        )
    }

    /**
     * These are set from bytes 3-4 of completed writes with opcodes 29, 18 and 26 respectively.
     */
    var pushQRCodeIndex: Int = 0
    var pushIncomingCallNotificationIndex: Int = 0
    var writeCustomDialIndex: Int = 0

    /**
     * Same flow as pushDialPlate2, but with opcode 26 (0x1A) and writeCustomDialIndex. The count
     * and index come from ByteUtils.intToBytes instead of long2Byte.
     */
    private fun pushCustomDialBg2(path: String, blePushDataCallback: BlePushDataCallback) {
        writeCustomDialIndex = 0
        // 启用推送主题通知特征
        enablePushDialPlateNotify()
        if (LogConfig.enabled) {
            Log.i("yy", "pushCustomDialBg-->dialPlateNotifyAcked=${dialPlateNotifyAcked}")
        }
        if (!dialPlateNotifyAcked) {
            return
        }
        // mtu - 3 - 3 - 2 equals mtu - 8, the same payload size pushDialPlate2 uses: 15 at mtu 23.
        val SPLIT_LENGTH = mtu - 3 - 3 - 2
        val pathBytes = File(path).readBytes()
        val totalLength = pathBytes.size
        // Ceiling division: 100 bytes at 15 per chunk gives 7 frames, and the last one carries 100
        // - 6*15 = 10 bytes. An empty file gives 0 frames, so only onPushDataStart is posted.
        val total =
            if (totalLength % SPLIT_LENGTH == 0) totalLength / SPLIT_LENGTH else totalLength / SPLIT_LENGTH + 1
        callbackHandler.post { blePushDataCallback.onPushDataStart() }
        var progressCurrent = -1
        for (index in 1..total) {
            if (!isConnected() || bluetoothGatt == null) {
                callbackHandler.post { blePushDataCallback.onPushDataError("连接已断开") }
                break
            }
            // A true pushStoppedByDevice stops the push: an error is posted and the loop ends.
            if (pushStoppedByDevice) {
                callbackHandler.post { blePushDataCallback.onPushDataError("接收到设备端停止发送数据指令，停止发送数据") }
                break
            }
            val headerBuffer = byteArrayOf(26)
            val totalBuffer = ByteUtils.intToBytes(total, 2)
            val indexBuffer = ByteUtils.intToBytes(index, 2)
            //最后一组时，最后一组的长度必须剪去
            val splitLength =
                if (index == total) totalLength - (index - 1) * SPLIT_LENGTH else SPLIT_LENGTH
            val buffer = ByteArray(headerBuffer.size + totalBuffer.size + indexBuffer.size + splitLength)
            System.arraycopy(headerBuffer, 0, buffer, 0, headerBuffer.size)
            System.arraycopy(totalBuffer, 0, buffer, headerBuffer.size, totalBuffer.size)
            System.arraycopy(indexBuffer, 0, buffer, headerBuffer.size + totalBuffer.size, indexBuffer.size)
            System.arraycopy(
                pathBytes,
                (index - 1) * SPLIT_LENGTH,
                buffer,
                headerBuffer.size + totalBuffer.size + indexBuffer.size,
                splitLength
            )
            // Truncates to a whole percentage. progressCurrent is updated on every frame, so each
            // distinct percentage is posted once.
            val finalProgressCurrent = (index / total.toDouble() * 100).toInt()
            if (finalProgressCurrent != progressCurrent) {
                callbackHandler.post { blePushDataCallback.onPushDataProgress(finalProgressCurrent) }
            }
            progressCurrent = finalProgressCurrent
            if(index == total){
                callbackHandler.post { blePushDataCallback.onPushDataComplete() }
            }
            if (LogConfig.enabled) {
                Log.i("yy", "index=$index,total=$total")
            }
            writeCharacteristic(GattInfo.COMMAND_SERVICE, GattInfo.PUSH_DATA_CHARACTERISTIC, buffer)
            Thread.sleep(10)
            // 等待设备确认当前分包，否则重发
            while (index != writeCustomDialIndex) {
                if (!isConnected() || bluetoothGatt == null) {
                    callbackHandler.post { blePushDataCallback.onPushDataError("连接已断开") }
                    break
                }
                if (pushStoppedByDevice) {
                    callbackHandler.post { blePushDataCallback.onPushDataError("接收到设备端停止发送数据指令，停止发送数据") }
                    break
                }
                if (LogConfig.enabled) {
                    Log.i("yy", "index=$index,writeCustomDialIndex=$writeCustomDialIndex")
                }
                Thread.sleep(commandTimeout)
                writeCharacteristic(GattInfo.COMMAND_SERVICE, GattInfo.PUSH_DATA_CHARACTERISTIC, buffer)
                Thread.sleep(10)
            }
            Thread.sleep(commandTimeout)
        }
    }

    /**
     * Sends one 12-byte frame on PUSH_DATA_CHARACTERISTIC: opcode 28, count 1 and index 1 as 00 01
     * 00 01, three time-layout bytes, then alpha, red, green and blue. Completion is
     * customDialConfigSuccess, set from the 28 first byte.
     */
    private fun pushCustomDialConfig2(customDialConfigBean: CustomDialConfigBean) {
        customDialConfigSuccess = false
        // 转换为十六进制字符串
        val textColorHexStr = "%08x".format(customDialConfigBean.textColor)
        // Padded to all 8 digits, so a small alpha keeps its leading zero. For example, 0xFF112233
        // gives alpha 255, red 17, green 34 and blue 51.
        val alpha = textColorHexStr.substring(0, 2).toInt(16)
        val red = textColorHexStr.substring(2, 4).toInt(16)
        val green = textColorHexStr.substring(4, 6).toInt(16)
        val blue = textColorHexStr.substring(6, 8).toInt(16)
        if (LogConfig.enabled) {
            Log.i("yy", "pushCustomDialConfig--> start textColorHexStr=$textColorHexStr,alpha=$alpha,red=$red,green=$green,blue=$blue")
        }

        val buffer = byteArrayOf(
            28, 0, 1, 0, 1,
            customDialConfigBean.timePosition.toByte(),
            customDialConfigBean.timeUpData.toByte(),
            customDialConfigBean.timeDownData.toByte(),

            alpha.toByte(),
            red.toByte(),
            green.toByte(),
            blue.toByte()
        )
        writeCharacteristic(GattInfo.COMMAND_SERVICE, GattInfo.PUSH_DATA_CHARACTERISTIC, buffer)
        Thread.sleep(commandDelayMs)
        // The flag is checked before each resend, so a write already acknowledged during the first
        // 200 ms is not repeated.
        do {
            if(customDialConfigSuccess){
                break
            }
            if (!isConnected() || bluetoothGatt == null) {
                break
            }
            writeCharacteristic(GattInfo.COMMAND_SERVICE, GattInfo.PUSH_DATA_CHARACTERISTIC, buffer)
            Thread.sleep(commandDelayMs)
        } while (true)
        if (LogConfig.enabled) {
            Log.i("yy", "pushCustomDialConfig-->end textColorHexStr=$textColorHexStr,alpha=$alpha,red=$red,green=$green,blue=$blue")
        }
    }

    /**
     * Builds a 37-byte record (byte 0 zero, time at 1-4, name at 5-17, phone at 18-35, type at 36)
     * and sends it in frames with opcode 18 (0x12). At mtu 23 the 15-byte chunks give 3 frames of
     * 15, 15 and 7 bytes; after a 512 MTU the record fits in one frame.
     */
    private fun pushIncomingCallNotification2(incomingCallNotificationBean: IncomingCallNotificationBean) {
        pushIncomingCallNotificationIndex = 0
        val SPLIT_LENGTH = mtu - 3 - 3 - 2
        val headerBuffer = byteArrayOf(0)
        val timeBytes = ByteUtils.intToBytes(incomingCallNotificationBean.time, 4)
        val typeByte = byteArrayOf(incomingCallNotificationBean.type.toByte())
        val nameStrByte = StringTruncator.truncate(incomingCallNotificationBean.name, 12).toByteArray()
        val phoneStrByte = StringTruncator.truncate(incomingCallNotificationBean.phone, 17).toByteArray()
        // header(1) + time(4) + name(13) + phone(18) + type(1)
        val fullBuffer = ByteArray(37)
        System.arraycopy(headerBuffer, 0, fullBuffer, 0, headerBuffer.size)
        System.arraycopy(timeBytes, 0, fullBuffer, 1, timeBytes.size)
        System.arraycopy(
            nameStrByte,
            0,
            fullBuffer,
            5,
            nameStrByte.size
        )
        System.arraycopy(
            phoneStrByte,
            0,
            fullBuffer,
            18,
            phoneStrByte.size
        )
        System.arraycopy(
            typeByte,
            0,
            fullBuffer,
            36,
            typeByte.size
        )
        val totalLength = fullBuffer.size
        val total =
            if (totalLength % SPLIT_LENGTH == 0) totalLength / SPLIT_LENGTH else totalLength / SPLIT_LENGTH + 1
        for (index in 1..total) {
            //header + total + index + buffer
            val headerBuffer = byteArrayOf(18)
            val totalBuffer = ByteUtils.intToBytes(total, 2)
            val indexBuffer = ByteUtils.intToBytes(index, 2)
            //最后一组时，最后一组的长度必须剪去
            val splitLength =
                if (index == total) totalLength - (index - 1) * SPLIT_LENGTH else SPLIT_LENGTH
            val buffer =
                ByteArray(headerBuffer.size + totalBuffer.size + indexBuffer.size + splitLength)
            System.arraycopy(headerBuffer, 0, buffer, 0, headerBuffer.size)
            System.arraycopy(totalBuffer, 0, buffer, headerBuffer.size, totalBuffer.size)
            System.arraycopy(
                indexBuffer,
                0,
                buffer,
                headerBuffer.size + totalBuffer.size,
                indexBuffer.size
            )
            System.arraycopy(
                fullBuffer,
                (index - 1) * SPLIT_LENGTH,
                buffer,
                headerBuffer.size + totalBuffer.size + indexBuffer.size,
                splitLength
            )
            if (LogConfig.enabled) {
                Log.i("yy", "index=$index")
            }
            writeCharacteristic(GattInfo.COMMAND_SERVICE, GattInfo.PUSH_DATA_CHARACTERISTIC, buffer)
            Thread.sleep(10)
            // Only an index match or a lost link ends this resend loop; no stop flag is checked.
            while (index != pushIncomingCallNotificationIndex && isConnected() && bluetoothGatt != null) {
                if (LogConfig.enabled) {
                    Log.i("yy", "index=$index,pushIncomingCallNotificationIndex=$pushIncomingCallNotificationIndex")
                }
                Thread.sleep(commandTimeout)
                writeCharacteristic(GattInfo.COMMAND_SERVICE, GattInfo.PUSH_DATA_CHARACTERISTIC, buffer)
                Thread.sleep(10)
            }
            Thread.sleep(commandTimeout)
        }
    }

    /**
     * The sender is the truncated name, or the phone when the name is blank, or an empty string.
     * With a blank name and phone 12345, the text becomes "12345:" followed by the content.
     */
    private fun pushMessage2(messageBean: MessageBean) {
        messageIndex = 0
        val SPLIT_LENGTH = mtu - 3 - 3 - 2
        val headerBuffer = byteArrayOf(1)
        val timeBytes = ByteUtils.intToBytes(messageBean.time, 4)
        val nameStr = StringTruncator.truncate(messageBean.name, 12)
        val phoneStr = StringTruncator.truncate(messageBean.phone, 17)
        val nameStrByte = nameStr.toByteArray()
        val phoneStrByte = phoneStr.toByteArray()
        val senderStr = if (nameStr.isBlank()) {
            if (phoneStr.isBlank()) {
                ""
            } else {
                phoneStr
            }
        } else {
            nameStr
        }

        // Kotlin's toByteArray encodes UTF-8, so the 150 limit counts UTF-8 bytes and multi-byte
        // characters reach it sooner. Longer content is truncated and gets "..." appended.
        val contentStr = if (messageBean.content.toByteArray().size > 150) {
            "$senderStr:${StringTruncator.truncate(messageBean.content, 150)}..."
        } else {
            "$senderStr:${messageBean.content}"
        }
        val contentStrByte = contentStr.toByteArray()
        // header(1) + time(4) + name(13) + phone(18), then content and one trailing byte
        val fullBufferSize = 1 + 36
        // A 10-byte text gives a 47-byte buffer, which at mtu 23 goes out as four frames of 15,
        // 15, 15 and 2 bytes.
        val fullBuffer = ByteArray(contentStrByte.size + fullBufferSize)
        System.arraycopy(headerBuffer, 0, fullBuffer, 0, headerBuffer.size)
        System.arraycopy(timeBytes, 0, fullBuffer, 1, timeBytes.size)
        System.arraycopy(
            nameStrByte,
            0,
            fullBuffer,
            5,
            nameStrByte.size
        )
        System.arraycopy(
            phoneStrByte,
            0,
            fullBuffer,
            18,
            phoneStrByte.size
        )
        System.arraycopy(
            contentStrByte,
            0,
            fullBuffer,
            36,
            contentStrByte.size
        )
        val totalLength = fullBuffer.size
        val total =
            if (totalLength % SPLIT_LENGTH == 0) totalLength / SPLIT_LENGTH else totalLength / SPLIT_LENGTH + 1
        // Frames use opcode 20 (0x14) and wait on messageIndex.
        for (index in 1..total) {
            //header + total + index + buffer
            val headerBuffer = byteArrayOf(20)
            val totalBuffer = ByteUtils.intToBytes(total, 2)
            val indexBuffer = ByteUtils.intToBytes(index, 2)
            //最后一组时，最后一组的长度必须剪去
            val splitLength =
                if (index == total) totalLength - (index - 1) * SPLIT_LENGTH else SPLIT_LENGTH
            val buffer =
                ByteArray(headerBuffer.size + totalBuffer.size + indexBuffer.size + splitLength)
            System.arraycopy(headerBuffer, 0, buffer, 0, headerBuffer.size)
            System.arraycopy(totalBuffer, 0, buffer, headerBuffer.size, totalBuffer.size)
            System.arraycopy(
                indexBuffer,
                0,
                buffer,
                headerBuffer.size + totalBuffer.size,
                indexBuffer.size
            )
            System.arraycopy(
                fullBuffer,
                (index - 1) * SPLIT_LENGTH,
                buffer,
                headerBuffer.size + totalBuffer.size + indexBuffer.size,
                splitLength
            )
            if (LogConfig.enabled) {
                Log.i("yy", "index=$index")
            }
            writeCharacteristic(GattInfo.COMMAND_SERVICE, GattInfo.PUSH_DATA_CHARACTERISTIC, buffer)
            Thread.sleep(10)
            while (index != messageIndex && isConnected() && bluetoothGatt != null) {
                if (LogConfig.enabled) {
                    Log.i("yy", "index=$index,pushMessageIndex=$messageIndex")
                }
                Thread.sleep(commandTimeout)
                writeCharacteristic(GattInfo.COMMAND_SERVICE, GattInfo.PUSH_DATA_CHARACTERISTIC, buffer)
                Thread.sleep(10)
            }
            Thread.sleep(commandTimeout)
        }
    }

    /**
     * code becomes the first payload byte and the content follows, ending with one zero byte.
     * Content longer than 511 UTF-8 bytes is rejected before anything is sent. Frames use opcode
     * 29 (0x1D) and wait on pushQRCodeIndex.
     */
    private fun pushQRCode2(code: Int, content: String) {
        pushQRCodeIndex = 0
        val SPLIT_LENGTH = mtu - 3 - 3 - 2
        val headerBuffer = byteArrayOf(code.toByte())
        val contentByte = content.toByteArray()
        val contentByteLength = contentByte.size + 1
        if (LogConfig.enabled) {
            Log.i("yy", "pushQRCode-->contentByteLength=$contentByteLength")
        }
        if (contentByteLength > 512) {
            if (LogConfig.enabled) {
                Log.i("yy", "code length exceeds the limit of 512")
            }
            return
        }
        // The size is content + 2: code byte, content, trailing zero. A 100-byte content gives 102
        // bytes, which at mtu 23 is 7 frames, six of 15 and one of 12.
        val fullBuffer = ByteArray(contentByteLength + 1)
        System.arraycopy(
            headerBuffer,
            0,
            fullBuffer,
            0,
            headerBuffer.size
        )
        System.arraycopy(
            contentByte,
            0,
            fullBuffer,
            headerBuffer.size,
            contentByte.size
        )

        val totalLength = fullBuffer.size
        val total =
            if (totalLength % SPLIT_LENGTH == 0) totalLength / SPLIT_LENGTH else totalLength / SPLIT_LENGTH + 1
        for (index in 1..total) {
            //header + total + index + buffer
            val headerBuffer = byteArrayOf(29)
            val totalBuffer = ByteUtils.intToBytes(total, 2)
            val indexBuffer = ByteUtils.intToBytes(index, 2)
            //最后一组时，最后一组的长度必须剪去
            val splitLength =
                if (index == total) totalLength - (index - 1) * SPLIT_LENGTH else SPLIT_LENGTH
            val buffer =
                ByteArray(headerBuffer.size + totalBuffer.size + indexBuffer.size + splitLength)
            System.arraycopy(headerBuffer, 0, buffer, 0, headerBuffer.size)
            System.arraycopy(totalBuffer, 0, buffer, headerBuffer.size, totalBuffer.size)
            System.arraycopy(
                indexBuffer,
                0,
                buffer,
                headerBuffer.size + totalBuffer.size,
                indexBuffer.size
            )
            System.arraycopy(
                fullBuffer,
                (index - 1) * SPLIT_LENGTH,
                buffer,
                headerBuffer.size + totalBuffer.size + indexBuffer.size,
                splitLength
            )
            if (LogConfig.enabled) {
                Log.i("yy", "index=$index")
            }
            writeCharacteristic(GattInfo.COMMAND_SERVICE, GattInfo.PUSH_DATA_CHARACTERISTIC, buffer)
            Thread.sleep(10)
            while (index != pushQRCodeIndex && isConnected() && bluetoothGatt != null) {
                if (LogConfig.enabled) {
                    Log.i("yy", "index=$index,pushQRCodeIndex=$pushQRCodeIndex")
                }
                Thread.sleep(commandTimeout)
                writeCharacteristic(GattInfo.COMMAND_SERVICE, GattInfo.PUSH_DATA_CHARACTERISTIC, buffer)
                Thread.sleep(10)
            }
            Thread.sleep(commandTimeout)
        }
    }



    /**
     * Success is the point at which characteristic lookups start working. Failure only shows a
     * toast, with no listener call and no disconnect.
     */
    fun handleServiceDiscoveryResult(status: Int) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            callbackHandler.post(Runnable { notifyServicesDiscovered() })
        } else {
            // replace any toast that is still showing
            ToastHolder.toast?.cancel()
            ToastHolder.toast = Toast.makeText(mContext, "发现服务失败", Toast.LENGTH_SHORT)
            ToastHolder.toast?.show()
        }
    }


    /**
     * Runs on its own thread because it blocks in sleeps for every packet. Packets always go to
     * PUSH_DATA_CHARACTERISTIC with command 22.
     */
    private fun pushThirdAppNotification2(thirdAppNotificationBean: ThirdAppNotificationBean) {
        Thread(Runnable {
            pushThirdAppNotificationIndex = 0
            // data bytes that fit into one packet after the headers
            val chunkSize = this.mtu - 3 - 5
            val typeBytes = byteArrayOf(2)
            var msg: String
            // The sender is cut by StringTruncator to 18. A blank sender sends the content alone.
            // Content over 150 UTF-8 bytes is truncated with "..." appended.
            val result = StringTruncator.truncate(thirdAppNotificationBean.sendUser, 18)
            if (!result.isBlank()) {
                msg =
                    if (thirdAppNotificationBean.content.toByteArray().size > 150) result + ":" + StringTruncator.truncate(
                        thirdAppNotificationBean.content,
                        150
                    ) + "..." else result + ":" + thirdAppNotificationBean.content
            } else if (thirdAppNotificationBean.content.toByteArray().size > 150) {
                msg =
                    StringTruncator.truncate(thirdAppNotificationBean.content, 150) + "..."
            } else {
                msg = thirdAppNotificationBean.content
            }
            // The app index occupies the first of 19 bytes, and the rest are zero.
            val appIndexBytes = byteArrayOf(
                thirdAppNotificationBean.appIndex.toByte(),
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0
            )
            val timeBytes = ByteUtils.intToBytes(thirdAppNotificationBean.time, 4)
            val msgBytes = msg.toByteArray()
            // type byte, time, app index block and message, followed by one zero byte
            val totalLength = msgBytes.size + 1 + 24
            val fullBuffer = ByteArray(totalLength)
            System.arraycopy(typeBytes, 0, fullBuffer, 0, 1)
            System.arraycopy(timeBytes, 0, fullBuffer, 1, timeBytes.size)
            System.arraycopy(appIndexBytes, 0, fullBuffer, 5, 19)
            System.arraycopy(msgBytes, 0, fullBuffer, 24, msgBytes.size)
            // Ceiling division. With chunkSize = 15 and a 10-byte message, totalLength is 35, giving
            // 3 packets with chunks of 15, 15 and 5 bytes.
            val size = if (totalLength % chunkSize == 0) totalLength / chunkSize else totalLength / chunkSize + 1
            for (index in 1..size) {
                val headerBytes = byteArrayOf(22)
                val countBytes = ByteUtils.intToBytes(size, 2)
                val indexBytes = ByteUtils.intToBytes(index, 2)
                val chunkLength = if (index == size) totalLength - (index - 1) * chunkSize else chunkSize
                // packet: command, packet count, packet index, data chunk
                val merge = ByteArray(countBytes.size + 1 + indexBytes.size + chunkLength)
                System.arraycopy(headerBytes, 0, merge, 0, 1)
                System.arraycopy(countBytes, 0, merge, 1, countBytes.size)
                System.arraycopy(indexBytes, 0, merge, countBytes.size + 1, indexBytes.size)
                System.arraycopy(
                    fullBuffer,
                    (index - 1) * chunkSize,
                    merge,
                    countBytes.size + 1 + indexBytes.size,
                    chunkLength
                )
                if (LogConfig.enabled) {
                    Log.i("yy", "index=$index")
                }

                writeCharacteristic(GattInfo.COMMAND_SERVICE, GattInfo.PUSH_DATA_CHARACTERISTIC, merge)

                Thread.sleep(10)
                // resend until the device acknowledges this packet index
                while (index != pushThirdAppNotificationIndex && isConnected() && bluetoothGatt != null) {
                    if (LogConfig.enabled) {
                        Log.i(
                            "yy",
                            "index=" + index + ",pushThirdAppNotificationIndex=" + pushThirdAppNotificationIndex
                        )
                    }

                    Thread.sleep(this.commandTimeout)

                    writeCharacteristic(GattInfo.COMMAND_SERVICE, GattInfo.PUSH_DATA_CHARACTERISTIC, merge)

                    Thread.sleep(10)
                }
                Thread.sleep(commandTimeout)
            }
        }).start()
    }

    /**
     * Runs on a new thread, so commandHandler moves to its next task at once. The frame is opcode
     * 29 (0x1D), type, enable and a 2-byte interval, and the wait ends on autoTestAck.
     */
    private fun setAutoTestConfig2(autoTestConfig: AutoTestConfig) {
        Thread(Runnable {
            this.autoTestAck = false
            var autoTestType = autoTestConfig.type
            var autoTestStatus = autoTestConfig.enable
            var interval = autoTestConfig.interval
            val intervalBytes = ByteUtils.intToBytes(interval, 2)
            if (LogConfig.enabled) {
                Log.i("yy", "setAutoTestConfig-->start autoTestConfig=" + autoTestConfig)
            }

            writeCharacteristic(
                GattInfo.COMMAND_SERVICE, GattInfo.COMMAND_CHARACTERISTIC, byteArrayOf(
                    29, autoTestType.toByte(), autoTestStatus.toByte(),
                    intervalBytes[0], intervalBytes[1]
                )
            )

            Thread.sleep(this.commandDelayMs)
            while (!autoTestAck && isConnected() && bluetoothGatt != null) {

                writeCharacteristic(
                    GattInfo.COMMAND_SERVICE, GattInfo.COMMAND_CHARACTERISTIC, byteArrayOf(
                        29, autoTestType.toByte(), autoTestStatus.toByte(),
                        intervalBytes[0], intervalBytes[1]
                    )
                )

                Thread.sleep(this.commandDelayMs)
            }
            if (LogConfig.enabled) {
                Log.i("yy", "setAutoTestConfig-->end autoTestConfig=" + autoTestConfig)
            }
        }).start()
    }


    /**
     * Runs on a new thread. The 9-byte frame is opcode 14 (0x0E), id, enable, hour, minute, the
     * repeat byte and three zero bytes, resent until clockReminderAck is set.
     */
    private fun setClockReminder2(clockReminderBean: ClockReminderBean) {
        Thread(Runnable {
            this.clockReminderAck = false
            // one-time flag in the top bit, then one bit per weekday
            var loop = (clockReminderBean.oneTimeEnable shl 7 and 0xff) or
                    (clockReminderBean.day1Enable shl 6 and 0xff) or
                    (clockReminderBean.day2Enable shl 5 and 0xff) or
                    (clockReminderBean.day3Enable shl 4 and 0xff) or
                    (clockReminderBean.day4Enable shl 3 and 0xff) or
                    (clockReminderBean.day5Enable shl 2 and 0xff) or
                    (clockReminderBean.day6Enable shl 1 and 0xff) or
                    (clockReminderBean.day7Enable and 0xff)


            if (LogConfig.enabled) {
                Log.i("yy", "setClockReminder start")
            }

            // loop.toByte() carries the repeat bits. oneTimeEnable 0 with day1Enable 1 and
            // day7Enable 1 gives 0x40 | 0x01 = 0x41.
            writeCharacteristic(
                GattInfo.COMMAND_SERVICE, GattInfo.COMMAND_CHARACTERISTIC, byteArrayOf(
                    14,
                    clockReminderBean.id.toByte(),
                    clockReminderBean.enable.toByte(),
                    clockReminderBean.hour.toByte(),
                    clockReminderBean.min.toByte(),
                    loop.toByte(),
                    0,
                    0,
                    0
                )
            )

            Thread.sleep(this.commandDelayMs)
            while (!clockReminderAck && isConnected() && bluetoothGatt != null) {

                writeCharacteristic(
                    GattInfo.COMMAND_SERVICE, GattInfo.COMMAND_CHARACTERISTIC, byteArrayOf(
                        14,
                        clockReminderBean.id.toByte(),
                        clockReminderBean.enable.toByte(),
                        clockReminderBean.hour.toByte(),
                        clockReminderBean.min.toByte(),
                        loop.toByte(),
                        0,
                        0,
                        0
                    )
                )

                Thread.sleep(this.commandDelayMs)
            }

            if (LogConfig.enabled) {
                Log.i("yy", "setClockReminder end")
            }
        }).start()
    }

    /**
     * Runs on a new thread. 11-byte frame: opcode 13 (0x0D), enable, start and end hour and
     * minute, interval, then the quiet period's start and end hour and minute.
     */
    private fun setDrinkWaterReminder2(drinkWaterReminderBean: DrinkWaterReminderBean) {
        Thread(Runnable {
            this.drinkWaterReminderAck = false
            if (LogConfig.enabled) {
                Log.i("yy", "setDrinkWaterReminder start")
            }

            writeCharacteristic(
                GattInfo.COMMAND_SERVICE, GattInfo.COMMAND_CHARACTERISTIC, byteArrayOf(
                    13,
                    drinkWaterReminderBean.enable.toByte(),
                    drinkWaterReminderBean.startHour.toByte(),
                    drinkWaterReminderBean.startMin.toByte(),
                    drinkWaterReminderBean.endHour.toByte(),
                    drinkWaterReminderBean.endMin.toByte(),
                    drinkWaterReminderBean.interval.toByte(),
                    drinkWaterReminderBean.notDisturbStartHour.toByte(),
                    drinkWaterReminderBean.notDisturbStartMin.toByte(),
                    drinkWaterReminderBean.notDisturbEndHour.toByte(),
                    drinkWaterReminderBean.notDisturbEndMin.toByte()
                )
            )

            Thread.sleep(this.commandDelayMs)
            while (!drinkWaterReminderAck && isConnected() && bluetoothGatt != null) {

                writeCharacteristic(
                    GattInfo.COMMAND_SERVICE, GattInfo.COMMAND_CHARACTERISTIC, byteArrayOf(
                        13,
                        drinkWaterReminderBean.enable.toByte(),
                        drinkWaterReminderBean.startHour.toByte(),
                        drinkWaterReminderBean.startMin.toByte(),
                        drinkWaterReminderBean.endHour.toByte(),
                        drinkWaterReminderBean.endMin.toByte(),
                        drinkWaterReminderBean.interval.toByte(),
                        drinkWaterReminderBean.notDisturbStartHour.toByte(),
                        drinkWaterReminderBean.notDisturbStartMin.toByte(),
                        drinkWaterReminderBean.notDisturbEndHour.toByte(),
                        drinkWaterReminderBean.notDisturbEndMin.toByte()
                    )
                )

                Thread.sleep(this.commandDelayMs)
            }

            if (LogConfig.enabled) {
                Log.i("yy", "setDrinkWaterReminder end")
            }
        }).start()
    }

    /**
     * Runs on a new thread. 6-byte frame: opcode 19 (0x13), enable, start hour and minute, end
     * hour and minute.
     */
    private fun setHandScreenConfig2(handScreenBean: HandScreenBean) {
        Thread(Runnable {
            this.handScreenAck = false
            if (LogConfig.enabled) {
                Log.i("yy", "setHandScreenConfig start")
            }

            writeCharacteristic(
                GattInfo.COMMAND_SERVICE, GattInfo.COMMAND_CHARACTERISTIC, byteArrayOf(
                    19,
                    handScreenBean.enable.toByte(),
                    handScreenBean.startHour.toByte(),
                    handScreenBean.startMin.toByte(),
                    handScreenBean.endHour.toByte(),
                    handScreenBean.endMin.toByte(),
                )
            )

            Thread.sleep(this.commandDelayMs)
            while (!handScreenAck && isConnected() && bluetoothGatt != null) {

                writeCharacteristic(
                    GattInfo.COMMAND_SERVICE, GattInfo.COMMAND_CHARACTERISTIC, byteArrayOf(
                        19,
                        handScreenBean.enable.toByte(),
                        handScreenBean.startHour.toByte(),
                        handScreenBean.startMin.toByte(),
                        handScreenBean.endHour.toByte(),
                        handScreenBean.endMin.toByte(),
                    )
                )

                Thread.sleep(this.commandDelayMs)
            }

            if (LogConfig.enabled) {
                Log.i("yy", "setHandScreenConfig end")
            }
        }).start()
    }

    /**
     * Runs on a new thread. Writes [25 = 0x19, type, enable], sharing opcode 0x19 with
     * getHandleTestResult's request.
     */
    private fun setHandleTest2(type: Int, enable: Int) {
        Thread(Runnable {
            this.handleTestAck = false
            if (LogConfig.enabled) {
                Log.i("yy", "setHandleTest-->start type=" + type + ",enable=" + enable)
            }

            writeCharacteristic(
                GattInfo.COMMAND_SERVICE, GattInfo.COMMAND_CHARACTERISTIC, byteArrayOf(
                    25,
                    type.toByte(),
                    enable.toByte()
                )
            )

            Thread.sleep(this.commandDelayMs)
            while (!handleTestAck && isConnected() && bluetoothGatt != null) {

                writeCharacteristic(
                    GattInfo.COMMAND_SERVICE, GattInfo.COMMAND_CHARACTERISTIC, byteArrayOf(
                        25,
                        type.toByte(),
                        enable.toByte()
                    )
                )

                Thread.sleep(this.commandDelayMs)
            }

            if (LogConfig.enabled) {
                Log.i("yy", "setHandleTest-->end type=" + type + ",enable=" + enable)
            }
        }).start()
    }


    /**
     * Runs on a new thread. 6-byte frame: opcode 15 (0x0F), enable, start and end hour and minute.
     */
    private fun setNotDisturbMode2(notDisturbBean: NotDisturbBean) {
        Thread(Runnable {
            this.notDisturbAck = false
            if (LogConfig.enabled) {
                Log.i("yy", "setNotDisturbMode end")
            }

            writeCharacteristic(
                GattInfo.COMMAND_SERVICE, GattInfo.COMMAND_CHARACTERISTIC, byteArrayOf(
                    15,
                    notDisturbBean.enable.toByte(),
                    notDisturbBean.startHour.toByte(),
                    notDisturbBean.startMin.toByte(),
                    notDisturbBean.endHour.toByte(),
                    notDisturbBean.endMin.toByte(),
                )
            )

            Thread.sleep(this.commandDelayMs)
            while (!notDisturbAck && isConnected() && bluetoothGatt != null) {

                writeCharacteristic(
                    GattInfo.COMMAND_SERVICE, GattInfo.COMMAND_CHARACTERISTIC, byteArrayOf(
                        15,
                        notDisturbBean.enable.toByte(),
                        notDisturbBean.startHour.toByte(),
                        notDisturbBean.startMin.toByte(),
                        notDisturbBean.endHour.toByte(),
                        notDisturbBean.endMin.toByte(),
                    )
                )

                Thread.sleep(this.commandDelayMs)
            }

            if (LogConfig.enabled) {
                Log.i("yy", "setNotDisturbMode end")
            }
        }).start()
    }


    // gatt回调接口类全局对象

    var mtu = 23


    //连接设备
    var mainHandler: Handler
    /**
     * commandHandler's thread runs the blocking workers one after another, and callbackHandler
     * delivers results on the context's main looper. mainHandler, declared above, carries
     * connectGatt and every GATT callback's handling.
     */
    var commandHandler: Handler
    var callbackHandler: Handler

    init {
        // Both HandlerThreads start at construction, so the handlers can accept posts as soon as
        // the object exists.
        val connectionThread = HandlerThread("BleConnection")
        connectionThread.start()
        mainHandler = Handler(connectionThread.looper)
        val pushThread = HandlerThread("PushHandlerThread")
        pushThread.start()
        commandHandler = Handler(pushThread.looper)
        callbackHandler = Handler(mContext.mainLooper)
        initBluetoothAdapter()
    }

    /**
     * Output lists reused across syncs. Packet index 1 clears them, and the callbacks receive the
     * list objects themselves.
     */
    val segmentStepList: ArrayList<SegmentStepBean> = ArrayList<SegmentStepBean>()
    val totalStepList: ArrayList<TotalStepBean> = ArrayList<TotalStepBean>()

    val sleepList: ArrayList<SleepBean> = ArrayList<SleepBean>()
    /**
     * Filled by the sleep branch of dispatchNotification and combined in notifySleep.
     */
    val sleepHeaderList: ArrayList<SleepHeaderBean> = ArrayList<SleepHeaderBean>()
    val sleepDetailList: ArrayList<SleepDetailBean> = ArrayList<SleepDetailBean>()

    /**
     * Seconds between consecutive sport detail timestamps. It is a var, so callers may change it
     * before a sync.
     */
    var sportDetailInterval = 180

    /**
     * Callbacks for one-shot reads (device info, last data, dial id, battery read, device name and
     * versions) are cleared by their notify function after one result, and sportCmdCallBack after
     * one response. The others stay set.
     */
    var sportCmdCallBack: BleCallBack<SportCmdResponse>? = null
    var sportCallBack: BleCallBack<SportBean>? = null
    var userCallBack: BleCallBack<UserBean>? = null
    var segmentStepCallBack: BleCallBack<List<SegmentStepBean>>? = null
    var firmwareLogCallback: BleCallBack<String>? = null
    var totalStepCallBack: BleCallBack<List<TotalStepBean>>? = null
    var sleepCallBack: BleCallBack<List<SleepBean>>? = null
    var deviceInfoCallback: BleCallBack<DeviceInfoBean>? = null
    var deviceInfoDone: Boolean = false
    var lastDataCallBack: BleCallBack<LastDataBean>? = null
    var lastDataDone: Boolean = false
    var dialPlateIdCallBack: BleCallBack<String>? = null
    var dialPlateIdDone: Boolean = false
    /**
     * batteryCallBack serves one getBatteryLevel read, while batteryLevelCallback receives every
     * battery notification.
     */
    var batteryCallBack: BleCallBack<Int>? = null
    var batteryLevelCallback: BleCallBack<Int>? = null
    var batteryLevelReady: Boolean = false
    var featureConfigCallBack: BleCallBack<FeatureConfigBean>? = null
    var hrsCmdCallback: BleCallBack<HRSCmdResponse>? = null
    var deviceNameCallBack: BleCallBack<String>? = null
    var firmwareVersionCallback: BleCallBack<String>? = null
    /**
     * Set by handleCharacteristicWrite for command opcode 0x10.
     */
    var unbindAcked = false
    var protocolVersionCallback: BleCallBack<String>? = null
    var settingInfoCallback: BleCallBack<String>? = null
    var handleTestResultCallback: BleCallBack<HandleTestResultBean>? = null
    var systemCmdCallback: BleCallBack<Int>? = null
    var autoHrvCallBack: BleCallBack<List<AutoHRVBean>>? = null
    var autoHeartCallback: BleCallBack<List<AutoHeartBean>>? = null
    var autoBloodOxygenCallback: BleCallBack<List<AutoBloodOxygenBean>>? = null
    var autoPressureCallBack: BleCallBack<List<AutoPressureBean>>? = null
    var autoTestConfigCallback: BleCallBack<List<AutoTestConfig>>? = null
    var autoPressureSyncPending: Boolean = false
    var protocolVersionDone: Boolean = false
    var hardwareVersionCallback: BleCallBack<String>? = null
    var hardwareVersionDone: Boolean = false
    var systemCmdDone: Boolean = false


    /**
     * Hands over segmentStepList itself, which the next batch's packet 1 clears.
     */
    private fun notifySegmentSteps() {
        segmentStepCallBack?.result(segmentStepList)
    }


    /**
     * The flag is set before the callback so getDeviceInfo2 stops reading. The callback is dropped
     * afterwards, so repeated replies reach nobody.
     */
    private fun notifyDeviceInfo(bean: DeviceInfoBean) {
        deviceInfoDone = true
        deviceInfoCallback?.result(bean)
        deviceInfoCallback = null
    }


    /**
     * Sets lastDataDone for getLastData2 and drops the callback after one result.
     */
    private fun notifyLastData(bean: LastDataBean) {
        lastDataDone = true
        lastDataCallBack?.result(bean)
        lastDataCallBack = null
    }

    private fun notifyFeatureConfig(bean: FeatureConfigBean) {
        featureConfigCallBack?.result(bean)
    }

    private fun notifyHrsCmd(bean: HRSCmdResponse) {
        hrsCmdCallback?.result(bean)
    }

    private fun notifyHandleTestResult(bean: HandleTestResultBean) {
        handleTestResultCallback?.result(bean)
    }

    private fun notifyAutoTestConfigs(bean: List<AutoTestConfig>) {
        autoTestConfigCallback?.result(bean)
    }

    private fun notifySportCmd(bean: SportCmdResponse) {
        sportCmdCallBack?.result(bean)
    }

    private fun notifySport(bean: SportBean) {
        sportCallBack?.result(bean)
    }

    private fun notifyUser(bean: UserBean) {
        userCallBack?.result(bean)
    }

    private fun notifyTotalSteps() {
        totalStepCallBack?.result(totalStepList)
    }

    private fun notifyFirmwareLog(content: String) {
        firmwareLogCallback?.result(content)
    }

    private fun notifyBatteryLevelChange(value: Int) {
        batteryLevelCallback?.result(value)
    }

    /**
     * Delivered as a decimal string, so id 0x012C becomes "300".
     */
    private fun notifyDialPlateId(value: Int) {
        dialPlateIdDone = true
        dialPlateIdCallBack?.result(value.toString())
        dialPlateIdCallBack = null
    }

    private fun notifyHrv(value: List<AutoHRVBean>) {
        autoHrvCallBack?.result(value)
    }

    private fun notifyDeviceName(value: String) {
        deviceNameDone = true
        deviceNameCallBack?.result(value)
        deviceNameCallBack = null
    }

    private fun notifySoftwareVersion(value: String) {
        firmwareVersionDone = true
        firmwareVersionCallback?.result(value)
        firmwareVersionCallback = null
    }

    /**
     * requestProtocolVersion checks protocolVersionDone only after its fixed 2-second sleep.
     */
    private fun notifyProtocolVersion(value: String) {
        protocolVersionDone = true
        protocolVersionCallback?.result(value)
        protocolVersionCallback = null
    }

    private fun notifyBatteryLevel(value: Int) {
        batteryLevelReady = true
        batteryCallBack?.result(value)
        batteryCallBack = null
    }

    private fun notifyHardwareVersion(value: String) {
        hardwareVersionDone = true
        hardwareVersionCallback?.result(value)
        hardwareVersionCallback = null
    }

    /**
     * Reaches a listener only when listenSettingInfo has set settingInfoCallback.
     */
    private fun notifySyncTime() {
        settingInfoCallback?.result(CMD_REQUEST_SYNC_TIME)
    }

    private fun notifyFindPhone() {
        settingInfoCallback?.result(CMD_FIND_PHONE)
    }

    /**
     * A command the ring sends on the command characteristic: the time opcode asks for the
     * time, the find-phone opcode rings the phone, and any other opcode goes to listenSystemCmd.
     */
    private fun handleDeviceCommand(command: Byte) {
        when (command) {
            0x05.toByte() -> notifySyncTime()
            0x0B.toByte() -> notifyFindPhone()
            else -> notifySystemCmd(command.toInt())
        }
    }

    private fun pushDialPlateSuccess() {
        settingInfoCallback?.result(CMD_UPLOAD_DIAL_PLATE)
    }

    // The device asked to stop: the push loops end at their next frame.
    private fun pushDialPlateFailure() {
        pushStoppedByDevice = true
    }

    private fun notifySystemCmd(value: Int) {
        systemCmdCallback?.result(value)
    }

    private fun notifyPressure(value: List<AutoPressureBean>) {
        autoPressureCallBack?.result(value)
    }

    private fun notifyHeartBeats(value: List<AutoHeartBean>) {
        autoHeartCallback?.result(value)
    }

    private fun notifyBloodOxygen(value: List<AutoBloodOxygenBean>) {
        autoBloodOxygenCallback?.result(value)
    }

    // 将睡眠明细按所属日期归入各睡眠记录后回调
    private fun notifySleep() {
        // Builds one SleepBean per summary, collecting the segments that lie wholly inside that
        // summary's window. If local midnight of the summary's day is 86400 s, the window is 72000
        // to 122400 s. A segment crossing a window edge belongs to no summary.
        for (header in sleepHeaderList) {
            val details = ArrayList<SleepDetailBean>()
            val calendar = Calendar.getInstance()
            // Calendar uses the default time zone, so windows follow local midnight. Seconds are
            // multiplied to milliseconds and divided back below.
            calendar.timeInMillis = header.statisticTime * 1000
            calendar.set(Calendar.HOUR_OF_DAY, 0)
            calendar.set(Calendar.MINUTE, 0)
            calendar.set(Calendar.SECOND, 0)
            // 统计区间：前一天 20:00 至当天 10:00（秒）
            val rangeStart = calendar.timeInMillis / 1000 - 14400
            val rangeEnd = 50400 + rangeStart
            for (detail in sleepDetailList) {
                if (detail.startTime >= rangeStart && detail.endTime <= rangeEnd) {
                    details.add(detail)
                }
            }
            val sleepBean = SleepBean(
                header.statisticTime,
                header.startSleepHour,
                header.startSleepMinute,
                header.endSleepHour,
                header.endSleepMinute,
                header.totalTimes,
                header.deepSleepTimes,
                header.lightSleepTimes,
                header.wakeupTimes,
                details
            )
            sleepList.add(sleepBean)
        }
        // sleepList gains entries on every completed batch and is cleared only by the next batch's
        // packet 1.
        sleepCallBack?.result(sleepList)
    }

    private fun notifyPushStart(callback: BlePushDataCallback) {
        callback.onPushDataStart()
    }

    /**
     * Reads the IntRef's element when the task runs, not when it was posted.
     */
    private fun notifyPushProgress(callback: BlePushDataCallback, progress: Ref.IntRef) {
        callback.onPushDataProgress(progress.element)
    }

    private fun notifyPushDisconnected(callback: BlePushDataCallback) {
        callback.onPushDataError("连接已断开")
    }

    private fun notifyPushStoppedByDevice(callback: BlePushDataCallback) {
        callback.onPushDataError("接收到设备端停止发送数据指令，停止发送数据")
    }

    private fun notifyPushComplete(callback: BlePushDataCallback) {
        callback.onPushDataComplete()
    }

    // 发送久坐设置和提醒
    private fun sendSedentaryReminder(bean: SedentaryReminderBean) {
        // 13-byte frame: opcode 12 (0x0C) and ten single-byte fields, with stepThreshold appended
        // as two bytes from ByteUtils.intToBytes.
        sedentaryReminderAck = false
        val data = byteArrayOf(
            //报文（命令+数据）格式：长度13(命令+10+数据)
            //命令 1
            12,
            //久坐功能开关 1
            bean.enable.toByte(),
            //久坐开始时间h 1
            bean.startHour.toByte(),
            //久坐开始时间m 1
            bean.startMin.toByte(),
            //久坐结束时间h 1
            bean.endHour.toByte(),
            //久坐结束时间m 1
            bean.endMin.toByte(),
            //久坐间隔 1
            bean.interval.toByte(),
            //免打扰开始时间h 1
            bean.notDisturbStartHour.toByte(),
            //免打扰开始时间m 1
            bean.notDisturbStartMin.toByte(),
            //免打扰结束时间h 1
            bean.notDisturbEndHour.toByte(),
            //免打扰结束时间m 1
            bean.notDisturbEndMin.toByte(),
            //久坐提醒步数 2
        )
        val stepThresholdData = ByteUtils.intToBytes(bean.stepThreshold, 2)
        // 将数据合并到最终的原始数据
        val command = ByteArray(data.size + stepThresholdData.size)
        System.arraycopy(data, 0, command, 0, data.size)
        System.arraycopy(stepThresholdData, 0, command, data.size, stepThresholdData.size)
        if (LogConfig.enabled) {
            Log.i("yy", "setSedentaryReminder start")
        }
        writeCharacteristic(GattInfo.COMMAND_SERVICE, GattInfo.COMMAND_CHARACTERISTIC, command)
        Thread.sleep(commandDelayMs)
        // The same command is resent every commandDelayMs until sedentaryReminderAck is set, the
        // link drops, or bluetoothGatt becomes null. The calling thread is blocked meanwhile, so this
        // must not run on the main looper.
        while (true) {
            if (sedentaryReminderAck) break
            if (!isConnected()) break
            if (bluetoothGatt == null) break
            writeCharacteristic(
                GattInfo.COMMAND_SERVICE,
                GattInfo.COMMAND_CHARACTERISTIC,
                command
            )
            Thread.sleep(commandDelayMs)
        }
        if (LogConfig.enabled) {
            Log.i("yy", "setSedentaryReminder start")
        }
    }

    // 发送天气
    private fun sendWeather(bean: WeatherBean) {
        // Each value is cut to one signed byte, so a temperature of -5 goes out as 0xFB.
        // Completion is weatherAcked, set from the 0x0A first byte.
        weatherAcked = false
        val data = byteArrayOf(
            //报文（命令+数据）格式：长度15
            //命令 1
            10,
            //当前时刻天气描述 1
            bean.weather.toByte(),
            //当前时刻温度 1
            bean.temperature.toByte(),
            //当天最低温度 1
            bean.lowTemperature.toByte(),
            //当天最高温度 1
            bean.highTemperature.toByte(),
            //天气1 1
            bean.weather1.toByte(),
            //最低温度1 1
            bean.lowTemperature1.toByte(),
            //最高温度1 1
            bean.highTemperature1.toByte(),
            //天气2 1
            bean.weather2.toByte(),
            //最低温度2 1
            bean.lowTemperature2.toByte(),
            //最高温度2 1
            bean.highTemperature2.toByte(),
            //补零 4
            0,
            0,
            0,
            0
        )
        if (LogConfig.enabled) {
            Log.i("yy", "setWeather start")
        }
        writeCharacteristic(GattInfo.COMMAND_SERVICE, GattInfo.COMMAND_CHARACTERISTIC, data)
        Thread.sleep(commandDelayMs)
        // The data is resent every commandDelayMs until weatherAcked is set, the link
        // drops, or bluetoothGatt becomes null. The calling thread is blocked until then.
        while (true) {
            if (weatherAcked) break
            if (!isConnected()) break
            if (bluetoothGatt == null) break
            writeCharacteristic(GattInfo.COMMAND_SERVICE, GattInfo.COMMAND_CHARACTERISTIC, data)
            Thread.sleep(commandDelayMs)
        }
        if (LogConfig.enabled) {
            Log.i("yy", "setWeather end")
        }
    }


    private lateinit var mBluetoothDevice: BluetoothDevice   // 当前的BLE设备对象，表示要连接的蓝牙设备
    private lateinit var bluetoothAdapter: BluetoothAdapter
    private lateinit var mGattCallback: BleGattCallback
    /**
     * Null until the first connectGatt, and close() does not clear it. The loops therefore rely on
     * connected as well as this null check.
     */
    private var bluetoothGatt: BluetoothGatt? = null

    private var connectionListener: BleConnectionListener? = null


    private fun initBluetoothAdapter() {
        // The cast throws if getSystemService returns null, so construction needs a context with
        // the Bluetooth service.
        val mBluetoothManager = mContext.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        bluetoothAdapter = mBluetoothManager.adapter
        mGattCallback = BleGattCallback()
    }

    /**
     * Used by onDestroy. It clears connected first so worker loops end, disconnects, posts
     * notifyDisconnection, and closes immediately instead of waiting for the state callback.
     */
    private fun closeConnection() {
        if (connected) {
            connected = false
            bluetoothGatt?.disconnect()
            callbackHandler.post {
                notifyDisconnection()  // 发送断开通知
            }
            bluetoothGatt?.close()
        }
    }

    /**
     * 断开GATT连接
     */
    fun disConnection() {
        // Only disconnects. close() happens in onConnectionStateChange2 when the
        // STATE_DISCONNECTED callback arrives. Clearing connected first stops running loops at
        // their next check.
        if (connected) {
            connected = false
            bluetoothGatt?.disconnect()
        }
    }

    fun setBleConnectionListener(listener: BleConnectionListener) {
        connectionListener = listener
    }

    /**
     * setCharacteristicNotification turns local delivery on or off, and the descriptor write tells
     * the device. Only the descriptor write produces the onDescriptorWrite callback the loops wait
     * for. A missing characteristic or descriptor returns silently, so callers retry until the
     * link drops.
     */
    private fun setNotificationEnabled(
        enable: Boolean,
        serviceUUID: UUID,
        characteristicUUID: UUID,
        descriptorUUID: UUID,
    ) {
        if (bluetoothGatt != null) {
            val characteristic = findCharacteristicByUuid(serviceUUID, characteristicUUID)
            if (characteristic == null) {
                return
            }
            bluetoothGatt!!.setCharacteristicNotification(characteristic, enable)
            var descriptor = characteristic.getDescriptor(descriptorUUID)
            if (descriptor == null) {
                return
            }
            descriptor.value = if (enable) {
                BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
            } else {
                BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
            }
            bluetoothGatt!!.writeDescriptor(descriptor)                                                     //写入描述符以开启或关闭通知
        }
    }

    /**
     * Returns false when there is no client or no characteristic. Callers ignore the result and
     * poll their flag instead.
     */
    private fun readCharacteristic(serviceUUID: UUID, characteristicUUID: UUID): Boolean {
        if (bluetoothGatt != null) {
            val characteristic = findCharacteristicByUuid(serviceUUID, characteristicUUID)
            if (characteristic != null) {
                return bluetoothGatt!!.readCharacteristic(characteristic)
            }
        }
        return false
    }

    // 遍历所有服务，匹配的服务中取第一个相同UUID的特征
    private fun findCharacteristicByUuid(
        serviceUUID: UUID,
        characteristicUUID: UUID,
    ): BluetoothGattCharacteristic? {
        val gatt = bluetoothGatt
        var characteristic: BluetoothGattCharacteristic? = null
        if (gatt != null) {
            // The break leaves only the inner loop, so if several services share serviceUUID, the
            // last one holding the characteristic wins.
            for (service in gatt.services) {
                if (service.uuid == serviceUUID) {
                    for (item in service.characteristics) {
                        if (characteristicUUID == item.uuid) {
                            characteristic = item
                            break
                        }
                    }
                }
            }
        }
        return characteristic
    }

    /**
     * Performs the same search as findCharacteristicByUuid and gives the same result, exposed
     * publicly.
     */
    fun findCharacteristics(serviceUUID: UUID, characteristicsUUID: UUID): BluetoothGattCharacteristic? {
        val gatt = bluetoothGatt
        var characteristic: BluetoothGattCharacteristic? = null
        if (gatt != null) {
            for (service in gatt.services) {
                if (service.uuid == serviceUUID) {
                    for (item in service.characteristics) {
                        if (item.uuid == characteristicsUUID) {
                            characteristic = item
                            break
                        }
                    }
                }
            }
        }
        return characteristic
    }

    /**
     * 获取连接的设备的蓝牙mac地址
     */
    fun getConnectionBleMacAddress(): String {
        // mBluetoothDevice is lateinit and set by connection(), so calling this before the first
        // connection() throws UninitializedPropertyAccessException.
        return mBluetoothDevice.address
    }

    /**
     * 设置ecg静默推送是否开启或关闭
     */
    override fun setEcgTestEnable(status: Int) {
        commandHandler.post {
            // Any non-zero status enables.
            setEcgTestEnable2(status != 0)
        }
    }

    /**
     * 设置拍照开关
     */
    override fun setBleTakePicEnable(status: Int) {
        commandHandler.post {
            setBleTakePicEnable2(status)
        }
    }

    /**
     * 查找手机
     */
    override fun setFindPhone(status: Int) {
        commandHandler.post {
            sendFindPhone(this, status)
        }
    }

    /**
     * 监听电量
     */
    override fun listenBatteryLevel(bleCallBack: BleCallBack<Int>?) {
        commandHandler.post {
            listenBatteryLevel2(this, bleCallBack)
        }
    }

    override fun listenSettingInfo(bleCallBack: BleCallBack<String>?) {
        commandHandler.post {
            listenSettingInfo2(this, bleCallBack)
        }
    }

    /**
     * 获取最新数据
     */
    override fun getLastData(bleCallBack: BleCallBack<LastDataBean>) {
        commandHandler.post {
            getLastData2(bleCallBack)
        }
    }

    /**
     * 启用/禁用固件日志
     */
    override fun setFirmwareLogEnable(enable: Int) {
        commandHandler.post {
            sendFirmwareLogEnable(this, enable)
        }
    }

    /**
     * 监听固件日志
     */
    override fun listenFirmwareLog(bleCallBack: BleCallBack<String>?) {
        commandHandler.post {
            listenFirmwareLog2(bleCallBack)
        }
    }

    /**
     * 启用/禁用固件音频蓝牙
     */
    override fun setFirmwareAudioBtEnable(enable: Int) {
        commandHandler.post {
            sendFirmwareAudioBtEnable(this, enable)
        }
    }

    /**
     * 通知固件上传数据指令
     */
    override fun notifyFirmwareUploadDataCmd(type: Int) {
        commandHandler.post {
            notifyFirmwareUploadDataCmd2(type)
        }
    }

    /**
     * 设置自动心率测量
     */
    override fun setAutoHeart(time: Int) {
        commandHandler.post {
            setAutoHeart2(time)
        }
    }

    /**
     * 监听系统指令
     */
    override fun listenSystemCmd(bleCallBack: BleCallBack<Int>?) {
        commandHandler.post {
            listenSystemCmd2(this, bleCallBack)
        }
    }

    /**
     * 监听功能开关状态
     */
    override fun listenFeatureOnOffStatus(bleCallBack: BleCallBack<FeatureConfigBean>?) {
        commandHandler.post {
            listenFeatureOnOffStatus2(this, bleCallBack)
        }
    }

    /**
     * 获取设备用户信息
     */
    override fun getUserInfo() {
        // Only sends the request. User data arrives through the callback set by listenUserInfo.
        commandHandler.post {
            getUserInfo2(this)
        }
    }

    /**
     * 监听设备用户信息
     */
    override fun listenUserInfo(bleCallBack: BleCallBack<UserBean>?) {
        commandHandler.post {
            listenUserInfo2(this, bleCallBack)
        }
    }

    /**
     * 获取设备信息
     */
    override fun getDeviceInfo(bleCallBack: BleCallBack<DeviceInfoBean>) {
        commandHandler.post {
            getDeviceInfo2(bleCallBack)
        }
    }

    /**
     * 获取设备软件版本
     */
    override fun getDeviceSoftWareVersion(bleCallBack: BleCallBack<String>) {
        commandHandler.post {
            getDeviceSoftWareVersion2(bleCallBack)
        }
    }

    /**
     * 同步设备时间
     */
    override fun setDeviceTime() {
        commandHandler.post {
            sendDeviceTime(this)
        }
    }

    /**
     * 设备24小时制或12小时制
     */
    override fun setHourAndSystem(hourSystem: Int) {
        commandHandler.post {
            sendHourAndSystem(this, hourSystem)
        }
    }

    /**
     * 设置怎么样的语言
     */
    override fun setLanguage(language: Int) {
        commandHandler.post {
            sendLanguage(language)
        }
    }

    /**
     * 开启/关闭手动测试
     */
    override fun setHandleTest(type: Int, enable: Int) {
        commandHandler.post {
            setHandleTest2(type, enable)
        }
    }

    /**
     * 获取手动测试结果
     */
    override fun getHandleTestResult(type: Int) {
        commandHandler.post {
            sendRequestHandleTestResult(this, type)
        }
    }

    /**
     * 监听手动测试设备给出了的结果
     */
    override fun listenHandleTestResult(bleCallBack: BleCallBack<HandleTestResultBean>?) {
        commandHandler.post {
            listenHandleTestResult2(this, bleCallBack)
        }
    }

    /**
     * 监听自动测试配置
     */
    override fun listenAutoTestConfig(bleCallBack: BleCallBack<List<AutoTestConfig>>) {
        commandHandler.post {
            listenAutoTestConfig2(this, bleCallBack)
        }
    }

    /**
     * 设置自动测试配置
     */
    override fun setAutoTestConfig(autoTestConfig: AutoTestConfig) {
        commandHandler.post {
            // setAutoTestConfig2 starts its own thread, so this posted task returns immediately.
            setAutoTestConfig2(autoTestConfig)
        }
    }

    /**
     * 请求设备名称
     */
    override fun getDeviceName(bleCallBack: BleCallBack<String>) {
        commandHandler.post {
            getDeviceName2(bleCallBack)
        }
    }

    /**
     * 请求协议版本
     */
    override fun getProtocolVersion(bleCallBack: BleCallBack<String>) {
        commandHandler.post {
            // The queue stays blocked for the full two seconds even when the version arrives
            // sooner.
            requestProtocolVersion(this, bleCallBack)
        }
    }

    /**
     * 设置HRS指令
     */
    override fun setHRSCmd(enable: Int) {
        commandHandler.post {
            setHrsCmd(enable)
        }
    }

    /**
     * 监听HRS指令响应
     */
    override fun listenHRSCmd(bleCallBack: BleCallBack<HRSCmdResponse>?) {
        commandHandler.post {
            listenHRSCmd2(this, bleCallBack)
        }
    }

    /**
     * 设置勿扰模式
     */
    override fun setNotDisturbMode(notDisturbBean: NotDisturbBean) {
        commandHandler.post {
            setNotDisturbMode2(notDisturbBean)
        }
    }

    /**
     * 配置设备上的久坐提醒时间段与星期生效规则
     */
    override fun setSedentaryReminder(sedentaryReminderBean: SedentaryReminderBean) {
        commandHandler.post {
            sendSedentaryReminder(sedentaryReminderBean)
        }
    }

    /**
     * 监听运动指令响应
     */
    override fun listenSportCmd(bleCallBack: BleCallBack<SportCmdResponse>?) {
        commandHandler.post {
            listenSportCmd2(this, bleCallBack)
        }
    }

    /**
     * 获取当前电量
     */
    override fun getBatteryLevel(bleCallBack: BleCallBack<Int>) {
        commandHandler.post {
            getBatteryLevel2(bleCallBack)
        }
    }

    /**
     * 监听ECG测试数据
     */
    override fun listenEcgTestData(bleCallBack: BleCallBack<List<EcgBean>>) {
        commandHandler.post {
            listenEcgTestData2(this, bleCallBack)
        }
    }

    /**
     * 推送联系人
     */
    override fun pushContacts(datas: List<ContactBean>) {
        // Lists over ten entries are dropped inside pushContacts2.
        commandHandler.post {
            pushContacts2(this, datas)
        }
    }

    /**
     * 获取设备硬件版本
     */
    override fun getDeviceHardWareVersion(bleCallBack: BleCallBack<String>) {
        commandHandler.post {
            getDeviceHardWareVersion2(bleCallBack)
        }
    }

    /**
     * 推送来电信息
     */
    override fun pushIncomingCallNotification(incomingCallNotificationBean: IncomingCallNotificationBean) {
        commandHandler.post {
            pushIncomingCallNotification2(incomingCallNotificationBean)
        }
    }

    /**
     * 推送短信信息
     */
    override fun pushMessage(messageBean: MessageBean) {
        commandHandler.post {
            pushMessage2(messageBean)
        }
    }

    /**
     * 推送第三方应用通知
     */
    override fun pushThirdAppNotification(thirdAppNotificationBean: ThirdAppNotificationBean) {
        commandHandler.post {
            pushThirdAppNotification2(thirdAppNotificationBean)
        }
    }

    /**
     * 获取表盘ID
     */
    override fun getDialPlateId(bleCallBack: BleCallBack<String>) {
        commandHandler.post {
            getDialPlateId2(bleCallBack)
        }
    }

    /**
     * 推送设备表盘
     */
    override fun pushDialPlate(path: String, blePushDataCallback: BlePushDataCallback) {
        commandHandler.post {
            // The push blocks commandHandler for the whole file, so commands posted later wait
            // until it ends.
            pushDialPlate2(path, blePushDataCallback)
        }
    }


    /**
     * 推送二维码
     */
    override fun pushQRCode(id: Int, content: String) {
        commandHandler.post {
            pushQRCode2(id, content)
        }
    }

    /**
     * 推送自定义表盘背景图片
     */
    override fun pushCustomDialBg(path: String, blePushDataCallback: BlePushDataCallback) {
        commandHandler.post {
            pushCustomDialBg2(path, blePushDataCallback)
        }
    }

    /**
     * 推送自定义表盘配置
     */
    override fun pushCustomDialConfig(customDialConfigBean: CustomDialConfigBean) {
        commandHandler.post {
            pushCustomDialConfig2(customDialConfigBean)
        }
    }

    /**
     * 设置闹钟提醒
     */
    override fun setClockReminder(clockReminderBean: ClockReminderBean) {
        commandHandler.post {
            setClockReminder2(clockReminderBean)
        }
    }

    /**
     * 设置喝水提醒
     */
    override fun setDrinkWaterReminder(drinkWaterReminderBean: DrinkWaterReminderBean) {
        commandHandler.post {
            setDrinkWaterReminder2(drinkWaterReminderBean)
        }
    }

    /**
     * 设置HandScreen配置
     */
    override fun setHandScreenConfig(handScreenBean: HandScreenBean) {
        commandHandler.post {
            setHandScreenConfig2(handScreenBean)
        }
    }


    override fun setSportCmd(type: Int, enable: Int) {
        commandHandler.post {
            // Any non-zero enable starts.
            setSportCmd2(type, enable != 0)
        }
    }

    override fun setSystemCmd(type: Int) {
        commandHandler.post {
            sendSystemCmd(this, type)
        }
    }

    override fun setTemperatureSystem(temperatureSystem: Int) {
        commandHandler.post {
            sendTemperatureSystem(this, temperatureSystem)
        }
    }

    override fun setUserInfo(userBean: UserBean) {
        commandHandler.post {
            setUserInfo2(userBean)
        }
    }

    override fun setWeather(weatherBean: WeatherBean) {
        commandHandler.post {
            sendWeather(weatherBean)
        }
    }

    override fun switchToBoot(bleCallBack: BleCallBack<Boolean>) {
        commandHandler.post {
            switchToBoot2(this, bleCallBack)
        }
    }

    override fun syncAutoBloodOxygenData(bleCallBack: BleCallBack<List<AutoBloodOxygenBean>>) {
        commandHandler.post {
            syncAutoBloodOxygenData2(this, bleCallBack)
        }
    }

    override fun syncAutoBloodPressureData(bleCallBack: BleCallBack<List<AutoBloodPressureBean>>) {
        commandHandler.post {
            syncAutoBloodPressureData2(this, bleCallBack)
        }
    }

    override fun syncAutoEcgData(bleCallBack: BleCallBack<List<EcgBean>>) {
        commandHandler.post {
            syncAutoEcgData2(this, bleCallBack)
        }
    }

    override fun syncAutoHRVData(bleCallBack: BleCallBack<List<AutoHRVBean>>) {
        commandHandler.post {
            syncAutoHRVData2(this, bleCallBack)
        }
    }

    override fun syncAutoHeartData(bleCallBack: BleCallBack<List<AutoHeartBean>>) {
        commandHandler.post {
            syncAutoHeartData2(this, bleCallBack)
        }
    }

    override fun syncAutoPressureData(bleCallBack: BleCallBack<List<AutoPressureBean>>) {
        commandHandler.post {
            syncAutoPressureData2(bleCallBack)
        }
    }

    override fun syncBodyTemperatureData(bleCallBack: BleCallBack<List<BodyTemperatureBean>>) {
        commandHandler.post {
            syncBodyTemperatureData2(bleCallBack)
        }
    }

    override fun syncSegmentStepData(bleCallBack: BleCallBack<List<SegmentStepBean>>) {
        commandHandler.post {
            syncSegmentStepData2(bleCallBack)
        }
    }

    override fun syncSleepData(bleCallBack: BleCallBack<List<SleepBean>>) {
        commandHandler.post {
            syncSleepData2(bleCallBack)
        }
    }

    override fun syncSportData(bleCallBack: BleCallBack<SportBean>) {
        commandHandler.post {
            syncSportData2(bleCallBack)
        }
    }

    override fun syncTotalStepData(bleCallBack: BleCallBack<List<TotalStepBean>>) {
        commandHandler.post {
            syncTotalStepData2(bleCallBack)
        }
    }

    override fun unbind() {
        commandHandler.post {
            unbind2()
        }
    }


    //GATT服务回调
    inner class BleGattCallback : BluetoothGattCallback() {

        //通知数据回调
        override fun onCharacteristicChanged(gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic?) {
            super.onCharacteristicChanged(gatt, characteristic)
            characteristic?.let {
                val uuid = it.uuid
                //拷贝一份数据再切换线程处理
                val value = ByteArray(it.value.size)
                System.arraycopy(it.value, 0, value, 0, value.size)

                // Posting keeps all parsing on mainHandler's single thread, in the order
                // notifications arrived.
                mainHandler.post {
                    dispatchNotification(uuid, value)
                }
            }
        }

        /**
         * 读取特征值回调
         */
        override fun onCharacteristicRead(gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic?, status: Int) {
            super.onCharacteristicRead(gatt, characteristic, status)
            //代表读取到了一些数据
            characteristic?.let {
                val uuid = it.uuid
                val value = ByteArray(it.value.size)
                System.arraycopy(it.value, 0, value, 0, value.size)
                // status travels with the copy so handleCharacteristicRead can reject failed
                // reads.
                mainHandler.post {
                    handleCharacteristicRead(status, uuid, value)
                }
            }
        }

        override fun onCharacteristicWrite(gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic?, status: Int) {
            super.onCharacteristicWrite(gatt, characteristic, status)
            if (characteristic != null) {
                val uuid = characteristic.uuid
                // Copies the written bytes, and handleCharacteristicWrite keys every ack on this
                // copy's first byte.
                val value = ByteArray(characteristic.value.size)
                System.arraycopy(characteristic.value, 0, value, 0, value.size)
                mainHandler.post {
                    handleCharacteristicWrite(status, uuid, value)
                }
            }
        }

        /**
         * 连接状态改变回调
         */
        override fun onConnectionStateChange(gatt: BluetoothGatt?, status: Int, newState: Int) {
            super.onConnectionStateChange(gatt, status, newState)
            // State changes go through mainHandler too, so they are handled in order with parsing
            // work queued earlier.
            mainHandler.post {
                onConnectionStateChange2(status, newState)
            }
        }

        //MTU（最大传输单元）改变回调
        override fun onMtuChanged(gatt: BluetoothGatt?, mtu: Int, status: Int) {
            super.onMtuChanged(gatt, mtu, status)
            val msg = "onMtuChanged-->status=$status,mtu=$mtu"
            if (LogConfig.enabled) {
                Log.i("yy", msg)
            }
            if (status == BluetoothGatt.GATT_SUCCESS) {//如果设置成功
                // mtu keeps its previous value (23 initially) unless negotiation succeeds, and this
                // write happens on the callback thread, not on mainHandler.
                this@BleConnectHelper.mtu = mtu
                //延时1秒后再发现服务
                mainHandler.postDelayed({
                    val delayMsg = "onMtuChagned-->delay status=$status"
                    if (LogConfig.enabled) {
                        Log.i("yy", delayMsg)
                    }
                    if (isConnected()) {
                        bluetoothGatt?.discoverServices()
                    }
                }, 1000)
            } else {
                // A failed MTU change ends the link. disConnection clears connected and
                // disconnects, and the later disconnect callback closes the client.
                disConnection()
            }
        }

        /**
         * 发现服务回调
         */
        override fun onServicesDiscovered(gatt: BluetoothGatt?, status: Int) {
            super.onServicesDiscovered(gatt, status)
            val msg = "发现服务回调status=$status"
            if (LogConfig.enabled) {
                Log.i("yy", msg)
            }
            mainHandler.post {
                handleServiceDiscoveryResult(status)
            }
        }

        /**
         * 读取描述值
         */
        override fun onDescriptorRead(gatt: BluetoothGatt?, descriptor: BluetoothGattDescriptor?, status: Int) {
            super.onDescriptorRead(gatt, descriptor, status)
            mainHandler.post {
                descriptorRead(status, descriptor)
            }
        }

        /**
         * 写入描述值
         */
        override fun onDescriptorWrite(gatt: BluetoothGatt?, descriptor: BluetoothGattDescriptor?, status: Int) {
            super.onDescriptorWrite(gatt, descriptor, status)
            // The descriptor is passed by reference, not copied. descriptorWrite reads its
            // characteristic UUID and value on mainHandler.
            mainHandler.post {
                descriptorWrite(status, descriptor)
            }
        }
    }

}
