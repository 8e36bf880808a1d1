package com.velraro.ble.helper

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import gatt.GattInfo
import com.velraro.ble.bean.AutoBloodOxygenBean
import com.velraro.ble.bean.AutoHRVBean
import com.velraro.ble.bean.AutoHeartBean
import com.velraro.ble.bean.AutoPressureBean
import com.velraro.ble.bean.AutoTestConfig
import com.velraro.ble.bean.DeviceInfoBean
import com.velraro.ble.bean.FeatureConfigBean
import com.velraro.ble.bean.HRSCmdResponse
import com.velraro.ble.bean.HandleTestResultBean
import com.velraro.ble.bean.LastDataBean
import com.velraro.ble.bean.SedentaryReminderBean
import com.velraro.ble.bean.SegmentStepBean
import com.velraro.ble.bean.SleepBean
import com.velraro.ble.bean.SleepDetailBean
import com.velraro.ble.bean.SleepHeaderBean
import com.velraro.ble.bean.SportBean
import com.velraro.ble.bean.SportCmdResponse
import com.velraro.ble.bean.TotalStepBean
import com.velraro.ble.bean.UserBean
import com.velraro.ble.bean.WeatherBean
import com.velraro.ble.remote.BleApi
import com.velraro.ble.remote.BleCallBack
import com.velraro.ble.remote.BlePushDataCallback
import util.ByteUtils
import util.LogConfig
import java.util.Calendar
import kotlin.jvm.internal.Ref

class BleConnectHelper(var mContext: Context) : BleApi {

    var bluetoothAdapter: BluetoothAdapter? = null
    var bluetoothGatt: BluetoothGatt? = null

    // gatt回调接口类全局对象
    var gattCallback: BleGattCallback? = null

    val maxRetryCount = 184
    /**
     * 23 is the default BLE ATT MTU, which leaves 20 bytes of payload per write.
     */
    var mtu = 23

    val commandTimeout = 20L

    // 指令发送后的延时时间
    val commandDelayMs = 20L

    val connectInterval = 100L

    //连接设备
    var mainHandler: Handler
    var commandHandler: Handler
    var callbackHandler: Handler

    init {
        val connectionThread = HandlerThread("BleConnection")
        // The thread must be started before its looper is read. An unstarted HandlerThread has no
        // looper to build the Handler on.
        connectionThread.start()
        mainHandler = Handler(connectionThread.looper)
        val pushThread = HandlerThread("PushHandlerThread")
        pushThread.start()
        commandHandler = Handler(pushThread.looper)
        // Results meant for the UI go through the main looper, apart from the two worker threads
        // above.
        callbackHandler = Handler(mContext.mainLooper)
        initBluetoothAdapter()
    }

    val segmentStepList: ArrayList<SegmentStepBean> = ArrayList<SegmentStepBean>()
    val totalStepList: ArrayList<TotalStepBean> = ArrayList<TotalStepBean>()

    val ecgList: ArrayList<SleepBean> = ArrayList<SleepBean>()
    val sleepHeaderList: ArrayList<SleepHeaderBean> = ArrayList<SleepHeaderBean>()
    val sleepDetailList: ArrayList<SleepDetailBean> = ArrayList<SleepDetailBean>()

    var maxPacketLength = 180
    val dataList: ArrayList<Any> = ArrayList<Any>()

    var sportCmdCallBack: BleCallBack<SportCmdResponse>? = null
    var sportCallBack: BleCallBack<SportBean>? = null
    var userCallBack: BleCallBack<UserBean>? = null
    var segmentStepCallBack: BleCallBack<List<SegmentStepBean>>? = null
    var segmentStepNotifyReady: Boolean = false
    var contentCallback: BleCallBack<String>? = null
    var totalStepCallBack: BleCallBack<List<TotalStepBean>>? = null
    var sleepCallBack: BleCallBack<List<SleepBean>>? = null
    var deviceInfoCallback: BleCallBack<DeviceInfoBean>? = null
    var deviceInfoDone: Boolean = false
    var lastDataCallBack: BleCallBack<LastDataBean>? = null
    var lastDataDone: Boolean = false
    var dialPlateIdCallBack: BleCallBack<String>? = null
    var dialPlateIdDone: Boolean = false
    var batteryCallBack: BleCallBack<Int>? = null
    var batteryLevelCallback: BleCallBack<Int>? = null
    var batteryLevelReady: Boolean = false
    var featureConfigCallBack: BleCallBack<FeatureConfigBean>? = null
    var hrsCmdCallback: BleCallBack<HRSCmdResponse>? = null
    var deviceNameCallBack: BleCallBack<String>? = null
    var firmwareVersionCallback: BleCallBack<String>? = null
    var pairingDone = false
    var phoneNameCallBack: BleCallBack<String>? = null
    var findPhoneCallback: BleCallBack<String>? = null
    var handleTestResultCallback: BleCallBack<HandleTestResultBean>? = null
    var integerCallBack: BleCallBack<Int>? = null
    var autoHrvCallBack: BleCallBack<List<AutoHRVBean>>? = null
    var autoHeartCallback: BleCallBack<List<AutoHeartBean>>? = null
    var autoBloodOxygenCallback: BleCallBack<List<AutoBloodOxygenBean>>? = null
    var autoPressureCallBack: BleCallBack<List<AutoPressureBean>>? = null
    var autoTestConfigCallback: BleCallBack<List<AutoTestConfig>>? = null
    var autoPressureSyncPending: Boolean = false
    var autoHeartSyncPending: Boolean = false
    var pressureSyncing: Boolean = false
    var ackCallback: BleCallBack<String>? = null
    var ackReceived: Boolean = false
    var ackReceived2: Boolean = false
    var ackPending: Boolean = false


    /**
     * The live segmentStepList is passed, not a copy, so later changes to it are visible to the
     * receiver.
     */
    private fun notifySegmentSteps() {
        segmentStepCallBack?.result(segmentStepList)
    }


    /**
     * This is a one-shot delivery. The flag records that the reply came, and clearing the callback
     * drops any later reply until a new one is set. The notify functions below that null their
     * callback follow the same rule.
     */
    private fun notifyDeviceInfo(bean: DeviceInfoBean) {
        deviceInfoDone = true
        deviceInfoCallback?.result(bean)
        deviceInfoCallback = null
    }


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

    private fun notifyContent(content: String) {
        contentCallback?.result(content)
    }

    private fun notifyIntValue(value: Int) {
        batteryLevelCallback?.result(value)
    }

    /**
     * The int is delivered as its decimal string.
     */
    private fun notifyIntAsString(value: Int) {
        dialPlateIdDone = true
        dialPlateIdCallBack?.result(value.toString())
        dialPlateIdCallBack = null
    }

    private fun notifyHrv(value: List<AutoHRVBean>) {
        autoHrvCallBack?.result(value)
    }

    private fun notifyStringValue(value: String) {
        autoPressureSyncPending = true
        deviceNameCallBack?.result(value)
        deviceNameCallBack = null
    }

    private fun notifyResponse(value: String) {
        pairingDone = true
        firmwareVersionCallback?.result(value)
        firmwareVersionCallback = null
    }

    private fun notifyVersion(value: String) {
        autoHeartSyncPending = true
        phoneNameCallBack?.result(value)
        phoneNameCallBack = null
    }

    private fun notifyStatus(value: Int) {
        batteryLevelReady = true
        batteryCallBack?.result(value)
        batteryCallBack = null
    }

    private fun notifyAck(value: String) {
        ackReceived2 = true
        ackCallback?.result(value)
        ackCallback = null
    }

    private fun notifySyncTime() {
        findPhoneCallback?.result("CMD_REQUEST_SYNC_TIME")
    }

    private fun notifyFindPhone() {
        findPhoneCallback?.result("CMD_FIND_PHONE")
    }

    private fun notifyProgress(value: Int) {
        integerCallBack?.result(value)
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
        // Every header yields a SleepBean, even one whose detail list ends up empty.
        for (header in sleepHeaderList) {
            val details = ArrayList<SleepDetailBean>()
            val calendar = Calendar.getInstance()
            // statisticTime is in seconds, so it is scaled to milliseconds here. The fields below
            // move it to local midnight of that day. Milliseconds are left set, but the division
            // by 1000 below drops them.
            calendar.timeInMillis = header.statisticTime * 1000
            calendar.set(Calendar.HOUR_OF_DAY, 0)
            calendar.set(Calendar.MINUTE, 0)
            calendar.set(Calendar.SECOND, 0)
            // 统计区间：前一天 20:00 至当天 10:00（秒）
            val rangeStart = calendar.timeInMillis / 1000 - 14400
            // Example: a local midnight of 1,000,000 s gives rangeStart 985,600 (20:00 the day
            // before) and rangeEnd 1,036,000 (10:00), a 14-hour window.
            val rangeEnd = 50400 + rangeStart
            for (detail in sleepDetailList) {
                // A detail counts only if it lies wholly inside the window. One that starts before
                // 20:00 or ends after 10:00 joins no header. Windows of consecutive days do not
                // overlap, so no detail joins two headers.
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
            ecgList.add(sleepBean)
        }
        sleepCallBack?.result(ecgList)
    }

    private fun notifyPushStart(callback: BlePushDataCallback) {
        callback.onPushDataStart()
    }

    /**
     * The value reported is whatever the shared counter holds when this runs, not when it was
     * scheduled.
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
        // This is cleared before the first write so that only a reply arriving after it ends the
        // loop below. A flag left true by an earlier send would otherwise stop the resending at
        // once.
        pressureSyncing = false
        // toByte keeps only the low 8 bits, so each field must fit 0–255; for example, 300 would
        // be sent as 44.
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
        val stepThresholdData = ByteUtils.toBytes(bean.stepThreshold, 2)
        // 将数据合并到最终的原始数据
        val command = ByteArray(data.size + stepThresholdData.size)
        System.arraycopy(data, 0, command, 0, data.size)
        System.arraycopy(stepThresholdData, 0, command, data.size, stepThresholdData.size)
        if (LogConfig.enabled) {
            Log.i("yy", "setSedentaryReminder start")
        }
        writeCharacteristic(GattInfo.serviceUuid, GattInfo.SEDENTARY_MEASUREMENT_CHARACTERISTIC, command)
        Thread.sleep(commandDelayMs)
        // The same command is resent every commandDelayMs until pressureSyncing is set, the link
        // drops, or bluetoothGatt becomes null. The calling thread is blocked meanwhile, so this
        // must not run on the main looper.
        while (true) {
            if (pressureSyncing) break
            if (!isConnected()) break
            if (bluetoothGatt == null) break
            writeCharacteristic(
                GattInfo.serviceUuid,
                GattInfo.SEDENTARY_MEASUREMENT_CHARACTERISTIC,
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
        // This is cleared before the first write so that only a reply arriving after this send
        // ends the resend loop.
        segmentStepNotifyReady = false
        // The 15 bytes are the command, 10 weather fields and 4 zero bytes. toByte stores a
        // negative temperature in two's complement, so -5 goes out as 0xFB.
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
        writeCharacteristic(GattInfo.serviceUuid, GattInfo.SEDENTARY_MEASUREMENT_CHARACTERISTIC, data)
        Thread.sleep(commandDelayMs)
        // The data is resent every commandDelayMs until segmentStepNotifyReady is set, the link
        // drops, or bluetoothGatt becomes null. The calling thread is blocked until then.
        while (true) {
            if (segmentStepNotifyReady) break
            if (!isConnected()) break
            if (bluetoothGatt == null) break
            writeCharacteristic(GattInfo.serviceUuid, GattInfo.SEDENTARY_MEASUREMENT_CHARACTERISTIC, data)
            Thread.sleep(commandDelayMs)
        }
        if (LogConfig.enabled) {
            Log.i("yy", "setWeather end")
        }
    }

}
