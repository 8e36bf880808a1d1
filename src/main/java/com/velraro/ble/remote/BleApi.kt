/*
 * Declares the device's operations in four shapes. Set methods only send a command and return
 * nothing. Push methods do the same, except pushDialPlate and pushCustomDialBg, which send a file
 * and report progress through BlePushDataCallback. Get and sync methods hand their answer to the
 * BleCallBack they take, except getUserInfo and getHandleTestResult, which take none. Listen
 * methods take a callback for reports that come from the device, and most of them accept null.
 */
package com.velraro.ble.remote

import com.velraro.ble.bean.AutoBloodOxygenBean
import com.velraro.ble.bean.AutoBloodPressureBean
import com.velraro.ble.bean.AutoHRVBean
import com.velraro.ble.bean.AutoHeartBean
import com.velraro.ble.bean.AutoPressureBean
import com.velraro.ble.bean.AutoTestConfig
import com.velraro.ble.bean.BodyTemperatureBean
import com.velraro.ble.bean.ClockReminderBean
import com.velraro.ble.bean.ContactBean
import com.velraro.ble.bean.CustomDialConfigBean
import com.velraro.ble.bean.DeviceInfoBean
import com.velraro.ble.bean.DrinkWaterReminderBean
import com.velraro.ble.bean.EcgBean
import com.velraro.ble.bean.FeatureConfigBean
import com.velraro.ble.bean.HRSCmdResponse
import com.velraro.ble.bean.HandScreenBean
import com.velraro.ble.bean.HandleTestResultBean
import com.velraro.ble.bean.IncomingCallNotificationBean
import com.velraro.ble.bean.LastDataBean
import com.velraro.ble.bean.MessageBean
import com.velraro.ble.bean.NotDisturbBean
import com.velraro.ble.bean.SedentaryReminderBean
import com.velraro.ble.bean.SegmentStepBean
import com.velraro.ble.bean.SleepBean
import com.velraro.ble.bean.SportBean
import com.velraro.ble.bean.SportCmdResponse
import com.velraro.ble.bean.ThirdAppNotificationBean
import com.velraro.ble.bean.TotalStepBean
import com.velraro.ble.bean.UserBean
import com.velraro.ble.bean.WeatherBean

/**
 * 手环SDK对外接口：每个调用排入命令队列，结果经传入的回调返回
 */
interface BleApi {
    fun setEcgTestEnable(status: Int)
    fun setBleTakePicEnable(status: Int)
    fun setFindPhone(status: Int)
    /**
     * Nullable like most listen callbacks; listenAutoTestConfig and listenEcgTestData are the only
     * listen methods whose callback is required.
     */
    fun listenBatteryLevel(bleCallBack: BleCallBack<Int>?)
    fun listenSettingInfo(bleCallBack: BleCallBack<String>?)
    fun getLastData(bleCallBack: BleCallBack<LastDataBean>)
    fun setFirmwareLogEnable(enable: Int)
    fun listenFirmwareLog(bleCallBack: BleCallBack<String>?)
    fun setFirmwareAudioBtEnable(enable: Int)
    fun notifyFirmwareUploadDataCmd(type: Int)
    fun setAutoHeart(time: Int)
    fun listenSystemCmd(bleCallBack: BleCallBack<Int>?)
    fun listenFeatureOnOffStatus(bleCallBack: BleCallBack<FeatureConfigBean>?)
    /**
     * No callback here: listenUserInfo is the only method in this interface whose callback is
     * typed for UserBean.
     */
    fun getUserInfo()
    fun listenUserInfo(bleCallBack: BleCallBack<UserBean>?)
    fun getDeviceInfo(bleCallBack: BleCallBack<DeviceInfoBean>)
    fun getDeviceSoftWareVersion(bleCallBack: BleCallBack<String>)
    /**
     * Takes no time argument, so the time it sends comes from the phone.
     */
    fun setDeviceTime()
    fun setHourAndSystem(hourSystem: Int)
    fun setLanguage(language: Int)
    /**
     * type uses the same numbering that HandleTestResultBean.type carries back.
     */
    fun setHandleTest(type: Int, enable: Int)
    /**
     * No callback here either; within this interface, HandleTestResultBean arrives only through
     * listenHandleTestResult.
     */
    fun getHandleTestResult(type: Int)
    fun listenHandleTestResult(bleCallBack: BleCallBack<HandleTestResultBean>?)
    fun listenAutoTestConfig(bleCallBack: BleCallBack<List<AutoTestConfig>>)
    /**
     * Sends a single AutoTestConfig, whereas listenAutoTestConfig delivers a list.
     */
    fun setAutoTestConfig(autoTestConfig: AutoTestConfig)
    fun getDeviceName(bleCallBack: BleCallBack<String>)
    fun getProtocolVersion(bleCallBack: BleCallBack<String>)
    fun setHRSCmd(enable: Int)
    fun listenHRSCmd(bleCallBack: BleCallBack<HRSCmdResponse>?)
    fun setNotDisturbMode(notDisturbBean: NotDisturbBean)
    fun setSedentaryReminder(sedentaryReminderBean: SedentaryReminderBean)
    fun listenSportCmd(bleCallBack: BleCallBack<SportCmdResponse>?)
    /**
     * A one-off read with its own callback, separate from the one given to listenBatteryLevel.
     */
    fun getBatteryLevel(bleCallBack: BleCallBack<Int>)
    fun listenEcgTestData(bleCallBack: BleCallBack<List<EcgBean>>)
    fun pushContacts(datas: List<ContactBean>)
    fun getDeviceHardWareVersion(bleCallBack: BleCallBack<String>)
    fun pushIncomingCallNotification(incomingCallNotificationBean: IncomingCallNotificationBean)
    fun pushMessage(messageBean: MessageBean)
    fun pushThirdAppNotification(thirdAppNotificationBean: ThirdAppNotificationBean)
    fun getDialPlateId(bleCallBack: BleCallBack<String>)
    /**
     * Takes a file path rather than bytes; pushCustomDialBg below has the same shape.
     */
    fun pushDialPlate(path: String, blePushDataCallback: BlePushDataCallback)
    fun pushQRCode(id: Int, content: String)
    fun pushCustomDialBg(path: String, blePushDataCallback: BlePushDataCallback)
    fun pushCustomDialConfig(customDialConfigBean: CustomDialConfigBean)
    fun setClockReminder(clockReminderBean: ClockReminderBean)
    fun setDrinkWaterReminder(drinkWaterReminderBean: DrinkWaterReminderBean)
    fun setHandScreenConfig(handScreenBean: HandScreenBean)
    fun setSportCmd(type: Int, enable: Int)
    fun setSystemCmd(type: Int)
    fun setTemperatureSystem(temperatureSystem: Int)
    fun setUserInfo(userBean: UserBean)
    fun setWeather(weatherBean: WeatherBean)
    fun switchToBoot(bleCallBack: BleCallBack<Boolean>)
    fun syncAutoBloodOxygenData(bleCallBack: BleCallBack<List<AutoBloodOxygenBean>>)
    fun syncAutoBloodPressureData(bleCallBack: BleCallBack<List<AutoBloodPressureBean>>)
    fun syncAutoEcgData(bleCallBack: BleCallBack<List<EcgBean>>)
    fun syncAutoHRVData(bleCallBack: BleCallBack<List<AutoHRVBean>>)
    fun syncAutoHeartData(bleCallBack: BleCallBack<List<AutoHeartBean>>)
    fun syncAutoPressureData(bleCallBack: BleCallBack<List<AutoPressureBean>>)
    fun syncBodyTemperatureData(bleCallBack: BleCallBack<List<BodyTemperatureBean>>)
    fun syncSegmentStepData(bleCallBack: BleCallBack<List<SegmentStepBean>>)
    /**
     * Each SleepBean is one day's summary with its own detail list, so one result can hold several
     * days.
     */
    fun syncSleepData(bleCallBack: BleCallBack<List<SleepBean>>)
    /**
     * Unlike the other sync methods, the callback takes a single SportBean rather than a list, and
     * each SportBean carries its own detail list.
     */
    fun syncSportData(bleCallBack: BleCallBack<SportBean>)
    fun syncTotalStepData(bleCallBack: BleCallBack<List<TotalStepBean>>)
    fun unbind()
    /**
     * listenFeatureOnOffStatus is the member here whose callback receives FeatureConfigBean status
     * reports.
     */
    fun notifyUploadFeatureOnOffStatus(config: Int)
}
