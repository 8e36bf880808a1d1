package com.velraro.ble.helper

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.os.Handler
import android.util.Log
import gatt.GattInfo
import com.velraro.ble.bean.AutoBloodOxygenBean
import com.velraro.ble.bean.AutoBloodPressureBean
import com.velraro.ble.bean.AutoHRVBean
import com.velraro.ble.bean.AutoHeartBean
import com.velraro.ble.bean.AutoTestConfig
import com.velraro.ble.bean.DeviceInfoBean
import com.velraro.ble.bean.EcgBean
import com.velraro.ble.bean.FeatureConfigBean
import com.velraro.ble.bean.HRSCmdResponse
import com.velraro.ble.bean.HandleTestResultBean
import com.velraro.ble.bean.SportCmdResponse
import com.velraro.ble.bean.UserBean
import com.velraro.ble.remote.BleApi
import com.velraro.ble.remote.BleCallBack
import com.velraro.ble.remote.BleConnectionListener
import logging.LogConfig

class BleConnectHelper : BleApi {

    val connectInterval: Long
    val commandTimeout: Long
    var mtu = 0
    val commandDelayMs: Long


    var bluetoothAdapter: BluetoothAdapter? = null


    // 其他蓝牙相关属性
    var bluetoothGatt: BluetoothGatt? = null

    var connectionListener: BleConnectionListener? = null

    // 连接状态回调
    var gattCallback: BleGattCallback? = null

    var deviceInfoCallback: BleCallBack<DeviceInfoBean>? = null
    var deviceInfoDone = false // 回调是否已触发

    var deviceNameCallBack: BleCallBack<String>? = null
    var phoneNameCallBack: BleCallBack<String>? = null
    var deviceNameDone = false
    var phoneNameDone = false
    var bodyTemperatureCallBack: BleCallBack<Boolean>? = null
    var bootSwitchSuccess = false

    var userCallBack: BleCallBack<UserBean>? = null
    var segmentStepAcked = false
    var sportCmdCallBack: BleCallBack<SportCmdResponse>? = null
    var pressureNotified = false

    var handleTestResultCallback: BleCallBack<HandleTestResultBean>? = null
    var handleTestResultDone = false

    var sportCmdDone = false
    var firmwareVersionCallback: BleCallBack<String>? = null


    var findPhoneCallback: BleCallBack<String>? = null
    var segmentSyncPending = false  // 设置信息

    var batteryLevelCallback: BleCallBack<Int>? = null
    var autoSyncPending = false


    var autoHeartSyncPending = false

    // 血氧自动测量数据回调
    var autoBloodOxygenCallback: BleCallBack<List<AutoBloodOxygenBean>>? = null
    var autoBloodOxygenDone = false

    // 血压自动测量数据回调
    var autoBloodPressureCallback: BleCallBack<List<AutoBloodPressureBean>>? = null
    var autoBloodPressureDone = false

    // HRV自动测量数据回调
    var autoHrvCallBack: BleCallBack<List<AutoHRVBean>>? = null
    var autoHrvDone = false

    // 心率自动测量数据回调
    var autoHeartCallback: BleCallBack<List<AutoHeartBean>>? = null
    var autoHeartDone = false

    // 心电自动测量数据回调
    var autoEcgCallback: BleCallBack<List<EcgBean>>? = null
    var autoEcgDone = false

    // 获取日常测试开关
    var autoTestConfigCallback: BleCallBack<List<AutoTestConfig>>? = null
    var autoTestConfigDone = false
    var autoTestConfigDone2 = false

    //获取心电测试结果
    var ecgCallBack: BleCallBack<List<EcgBean>>? = null
    var ecgTestDone = false

    //获取功能开关
    var featureConfigCallBack: BleCallBack<FeatureConfigBean>? = null
    var featureOnOffDone = false

    //接收ack回调
    var ackCallback: BleCallBack<String>? = null
    var ackReceived = false

    var integerCallBack: BleCallBack<Int>? = null
    var ackPending = false

    var hrsCmdCallback: BleCallBack<HRSCmdResponse>? = null
    var ecgNotifiedFlag = false

    var callbackHandler: Handler? = null
    var mainHandler: Handler? = null
    var commandHandler: Handler? = null


    // Each helper keeps re-issuing its request until the matching flag is set by a response
    // or the connection is lost.
    companion object {

        fun requestProtocolVersion(bleConnectHelper: BleConnectHelper, bleCallBack: BleCallBack<String>) {
            Log.i("yy", "getProtocolVersion 00")
            bleConnectHelper.phoneNameCallBack = bleCallBack
            bleConnectHelper.autoHeartSyncPending = false
            bleConnectHelper.readCharacteristic(GattInfo.NOTIFY_UPLOAD_SERVICE, GattInfo.TOTAL_STEPS_MEASUREMENT)

            Thread.sleep(2000)
            Log.i("yy", "getProtocolVersion 11")
            if (!bleConnectHelper.autoHeartSyncPending)
                bleConnectHelper.phoneNameCallBack?.result("")

        }


        fun listenAutoTestConfig2(bleConnectHelper: BleConnectHelper, bleCallBack: BleCallBack<List<AutoTestConfig>>) {
            bleConnectHelper.autoTestConfigCallback = bleCallBack
            bleConnectHelper.autoTestConfigDone2 = false
            if (LogConfig.enabled) Log.i("yy", "listenAutoTestConfig start")
            do {
                bleConnectHelper.enableUploadNotify(true)
                Thread.sleep(bleConnectHelper.connectInterval)
            } while (!bleConnectHelper.autoTestConfigDone2 && bleConnectHelper.isConnected() && bleConnectHelper.bluetoothGatt != null)
            if (LogConfig.enabled) Log.i("yy", "listenAutoTestConfig end")
        }

        fun listenBatteryLevel2(bleConnectHelper: BleConnectHelper, batteryLevelCallback: BleCallBack<Int>?) {
            bleConnectHelper.batteryLevelCallback = batteryLevelCallback
            bleConnectHelper.autoSyncPending = false
            if (LogConfig.enabled) Log.i("yy", "listenBatteryLevel-->start")
            if (batteryLevelCallback == null) {
                do {
                    bleConnectHelper.enableBatteryNotify(false)
                    Thread.sleep(bleConnectHelper.connectInterval)
                } while (!bleConnectHelper.autoSyncPending && bleConnectHelper.isConnected() && bleConnectHelper.bluetoothGatt != null && batteryLevelCallback == null)
            } else
            do {
                bleConnectHelper.enableBatteryNotify(true)
                Thread.sleep(bleConnectHelper.connectInterval)
            } while (!bleConnectHelper.autoSyncPending && bleConnectHelper.isConnected() && bleConnectHelper.bluetoothGatt != null && batteryLevelCallback != null)
            if (LogConfig.enabled) Log.i("yy", "listenBatteryLevel-->end")

        }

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

        fun getUserInfo2(bleConnectHelper: BleConnectHelper) {
            bleConnectHelper.autoTestConfigDone = false
            if (LogConfig.enabled) Log.i("yy", "getUserInfo-->start")

            bleConnectHelper.writeCharacteristic(
                GattInfo.SEDENTARY_SERVICE,
                GattInfo.SEDENTARY_MEASUREMENT_CHARACTERISTIC,
                byteArrayOf()
            )
            Thread.sleep(bleConnectHelper.commandDelayMs)
            while (!bleConnectHelper.autoTestConfigDone && bleConnectHelper.isConnected() && bleConnectHelper.bluetoothGatt != null) {
                bleConnectHelper.writeCharacteristic(
                    GattInfo.SEDENTARY_SERVICE,
                    GattInfo.SEDENTARY_MEASUREMENT_CHARACTERISTIC,
                    byteArrayOf()
                )
                Thread.sleep(bleConnectHelper.commandDelayMs)
            }
            if (LogConfig.enabled) Log.i("yy", "getUserInfo-->end")
        }

        fun listenHRSCmd2(bleConnectHelper: BleConnectHelper, hrsCmdCb: BleCallBack<HRSCmdResponse>?) {
            bleConnectHelper.hrsCmdCallback = hrsCmdCb
            bleConnectHelper.ecgNotifiedFlag = false
            if (LogConfig.enabled) Log.i("yy", "listenHRSCmd-->start")
            do {
                bleConnectHelper.enableUploadNotify(true)
                Thread.sleep(bleConnectHelper.connectInterval)
            } while (!bleConnectHelper.ecgNotifiedFlag && bleConnectHelper.isConnected() && bleConnectHelper.bluetoothGatt != null)
            if (LogConfig.enabled) Log.i("yy", "listenHRSCmd-->end")
        }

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

        fun listenSettingInfo2(bleConnectHelper: BleConnectHelper, findPhoneCallback: BleCallBack<String>?) {
            bleConnectHelper.findPhoneCallback = findPhoneCallback
            bleConnectHelper.autoSyncPending = false
            if (LogConfig.enabled) Log.i("yy", "listenSettingInfo start")
            if (findPhoneCallback == null)
                do {
                    bleConnectHelper.enableUploadNotify2(false)
                    Thread.sleep(bleConnectHelper.connectInterval)
                } while (!bleConnectHelper.segmentSyncPending && bleConnectHelper.isConnected() && bleConnectHelper.bluetoothGatt != null && findPhoneCallback == null)
            else
            do {
                bleConnectHelper.enableUploadNotify2(true)
                Thread.sleep(bleConnectHelper.connectInterval)
            } while (!bleConnectHelper.segmentSyncPending && bleConnectHelper.isConnected() && bleConnectHelper.bluetoothGatt != null && findPhoneCallback != null)
            if (LogConfig.enabled) Log.i("yy", "listenSettingInfo end")
        }


        fun listenSportCmd2(bleConnectHelper: BleConnectHelper, sportCmdCallBack: BleCallBack<SportCmdResponse>?) {

            bleConnectHelper.sportCmdCallBack = sportCmdCallBack
            bleConnectHelper.pressureNotified = false
            if (LogConfig.enabled) Log.i("yy", "listenSportCmd-->start")
            do {
                bleConnectHelper.enableUploadNotify(true)
                Thread.sleep(bleConnectHelper.connectInterval)
            } while (!bleConnectHelper.pressureNotified && bleConnectHelper.isConnected() && bleConnectHelper.bluetoothGatt != null)
            if (LogConfig.enabled) Log.i("yy", "listenSportCmd-->end")

        }



        fun listenSystemCmd2(bleConnectHelper: BleConnectHelper, integerCallBack: BleCallBack<Int>?) {
            bleConnectHelper.integerCallBack = integerCallBack
            bleConnectHelper.ackPending = false
            if (LogConfig.enabled) Log.i("yy", "listenSystemCmd-->start")
            do {
                bleConnectHelper.enableUploadNotify(true)
                Thread.sleep(bleConnectHelper.connectInterval)
            } while (!bleConnectHelper.ackPending && bleConnectHelper.isConnected() && bleConnectHelper.bluetoothGatt != null)
            if (LogConfig.enabled) Log.i("yy", "listenSystemCmd-->end")
        }


        fun listenUserInfo2(bleConnectHelper: BleConnectHelper, callBack: BleCallBack<UserBean>?) {
            bleConnectHelper.userCallBack = callBack
            bleConnectHelper.segmentStepAcked = false
            if (LogConfig.enabled) Log.i("yy", "listenUserInfo-->start")
            do {
                bleConnectHelper.enableUploadNotify(true)
                Thread.sleep(bleConnectHelper.connectInterval)
            } while (!bleConnectHelper.segmentStepAcked && bleConnectHelper.isConnected() && bleConnectHelper.bluetoothGatt != null)
            if (LogConfig.enabled) Log.i("yy", "listenUserInfo-->end")
        }

        fun switchToBoot2(bleConnectHelper: BleConnectHelper, bodyTemperatureCallBack: BleCallBack<Boolean>) {
            bleConnectHelper.bootSwitchSuccess = false
            bleConnectHelper.bodyTemperatureCallBack = bodyTemperatureCallBack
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

        fun syncAutoBloodOxygenData2(bleConnectHelper: BleConnectHelper, autoBloodOxygenCallback: BleCallBack<List<AutoBloodOxygenBean>>) {
            bleConnectHelper.autoBloodOxygenDone = false
            bleConnectHelper.autoBloodOxygenCallback = autoBloodOxygenCallback
            if (LogConfig.enabled) Log.i("yy", "syncAutoBloodOxygenData start")
            do {
                bleConnectHelper.enableTimeSyncNotify()
                Thread.sleep(bleConnectHelper.connectInterval)
            } while (!bleConnectHelper.autoBloodOxygenDone && bleConnectHelper.isConnected() && bleConnectHelper.bluetoothGatt != null)
            if (LogConfig.enabled) Log.i("yy", "syncAutoBloodOxygenData end")
        }

        fun syncAutoBloodPressureData2(bleConnectHelper: BleConnectHelper, autoBloodPressureCallback: BleCallBack<List<AutoBloodPressureBean>>) {
            bleConnectHelper.autoBloodPressureDone = false
            bleConnectHelper.autoBloodPressureCallback = autoBloodPressureCallback
            if (LogConfig.enabled) Log.i("yy", "syncAutoBloodPressureData start")
            do {
                bleConnectHelper.enableSedentaryNotify()
                Thread.sleep(bleConnectHelper.connectInterval)
            } while (!bleConnectHelper.autoBloodPressureDone && bleConnectHelper.isConnected() && bleConnectHelper.bluetoothGatt != null)
            if (LogConfig.enabled) Log.i("yy", "syncAutoBloodPressureData end")
        }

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

    }


}
