package com.velraro.ble.helper

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothManager
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.velraro.ble.bean.AutoBloodPressureBean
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
import com.velraro.ble.bean.SportCmdResponse
import com.velraro.ble.bean.ThirdAppNotificationBean
import com.velraro.ble.bean.UserBean
import com.velraro.ble.remote.BleApi
import com.velraro.ble.remote.BleCallBack
import com.velraro.ble.remote.BleConnectionListener
import com.velraro.ble.remote.BlePushDataCallback
import java.util.UUID

class BleConnectHelper(var mContext: Context) : BleApi {

    /**
     * These helpers are private extensions on BleConnectHelper, so they can read its private
     * fields but need an instance as receiver. The ones without a receiver only touch the callback
     * passed in.
     */
    companion object {

        /**
         * 通知状态变化给设置状态变化的回调函数
         */
        private fun BleConnectHelper.notifyDisconnection() {
            if (connectionListener != null) {
                connectionListener?.disConnection()
            }
        }

        /**
         * 通知连接成功
         */
        private fun BleConnectHelper.notifyConnectionSuccess() {
            if (connectionListener != null) {
                connectionListener?.onConnectionSuccess()
            }
        }

        /**
         * 以LE传输方式连接设备的GATT服务
         */
        private fun BleConnectHelper.connectDevice() {
            // autoConnect false makes one direct attempt instead of waiting for the device to
            // appear. TRANSPORT_LE forces LE on dual-mode devices. mBluetoothDevice and
            // mGattCallback must be assigned first, or the lateinit access throws.
            bluetoothGatt = mBluetoothDevice.connectGatt(mContext, false, mGattCallback, BluetoothDevice.TRANSPORT_LE)
        }

        /**
         * 通知连接失败
         */
        private fun BleConnectHelper.notifyConnectionFailure() {
            if (connectionListener != null) {
                connectionListener?.onConnectionFail()
            }
        }

        /**
         * 通知发现服务
         */
        private fun BleConnectHelper.notifyServicesDiscovered() {
            if (connectionListener != null) {
                connectionListener?.discoveredServices()
            }
        }

        /**
         * 把bootSwitchSuccess的结果回调给bodyTemperatureCallBack
         */
        private fun BleConnectHelper.deliverConnectResult() {
            // This reports the bootSwitchSuccess flag as it is at call time. Nothing happens while
            // bodyTemperatureCallBack is null.
            bodyTemperatureCallBack?.result(bootSwitchSuccess)
        }

        /**
         * 通知推送指令停止执行
         */
        private fun notifyPushStopRequested(blePushDataCallback: BlePushDataCallback) {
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
            bodyTemperatureCallBackList?.result(bodyTemperatureBeanList)
        }

        /**
         * 回调自动血压数据列表
         */
        private fun BleConnectHelper.deliverAutoBloodPressure(bloodPressureBeanList: List<AutoBloodPressureBean>) {
            autoBloodPressureCallback?.result(bloodPressureBeanList)
        }

        /**
         * 通知ecg指令数据的两个回调
         */
        private fun BleConnectHelper.deliverEcgData(ecgList: List<EcgBean>) {
            // Both callbacks receive the same list instance, so a change made by one is seen by
            // the other.
            ecgCallBack?.result(ecgList)
            autoEcgCallback?.result(ecgList)
        }
    }

    /**
     * Both disconnect paths act only while this is true. Because it is public, outside writes
     * decide whether they run.
     */
    var isConnected = false //连接状态标志，检查是否已连接到蓝牙设备
    private val connectInterval: Long = 0
    private var bootSwitchSuccess = false
    private lateinit var mBluetoothDevice: BluetoothDevice   // 当前的BLE设备对象，表示要连接的蓝牙设备
    private var mtu = 0
    private val commandTimeout: Long = 0L
    private val commandDelayMs: Long = 0
    private var ackReceived2 = false
    private lateinit var bluetoothAdapter: BluetoothAdapter
    private lateinit var mGattCallback: BleGattCallback
    private var bluetoothGatt: BluetoothGatt? = null
    private var mainHandler = Handler(Looper.getMainLooper())
    private var callbackHandler = Handler(Looper.getMainLooper())
    /**
     * All three handlers use the main looper, so work posted to any of them runs on the main
     * thread in posting order.
     */
    private var commandHandler = Handler(Looper.getMainLooper())
    private var ackCallback: BleCallBack<String>? = null

    private var connectionListener: BleConnectionListener? = null

    private var firmwareVersionCallback: BleCallBack<String>? = null
    var setDeviceTimeSuccess = false

    private var pairingDone = false
    private var bloodPressureNotified = false

    private var bodyTemperatureCallBack: BleCallBack<Boolean>? = null

    private var bodyTemperatureCallBackList: BleCallBack<List<BodyTemperatureBean>>? = null

    private var ecgCallBack: BleCallBack<List<EcgBean>>? = null

    private var autoEcgCallback: BleCallBack<List<EcgBean>>? = null

    private var autoBloodPressureCallback: BleCallBack<List<AutoBloodPressureBean>>? = null

    private fun initBluetoothAdapter() {
        val mBluetoothManager = mContext.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        // adapter is a platform value. A null here, as on a device without Bluetooth, fails at
        // this assignment.
        bluetoothAdapter = mBluetoothManager.adapter
        // This must run before connectDevice(), which passes mGattCallback to connectGatt.
        mGattCallback = BleGattCallback()
    }

    private fun closeConnection() {
        if (isConnected) {
            // The flag is cleared before any GATT call, so a second call does nothing and
            // disConnection() cannot act on the same link again.
            isConnected = false
            bluetoothGatt?.disconnect()
            // The notification is queued on the main looper, so it runs after this method returns,
            // when close() below has already released the handle.
            callbackHandler.post {
                notifyDisconnection()  // 发送断开通知
            }
            // close() follows disconnect(), so the handle is released even though the disconnect
            // finishes asynchronously. bluetoothGatt still holds the closed object afterwards.
            bluetoothGatt?.close()
        }
    }

    /**
     * 断开GATT连接
     */
    fun disConnection() {
        // This only asks the link to drop. Unlike closeConnection(), it neither closes the handle
        // nor tells the listener.
        if (isConnected) {
            isConnected = false
            bluetoothGatt?.disconnect()
        }
    }

    /**
     * Only one listener is kept, and a new one replaces the old.
     */
    fun setBleConnectionListener(listener: BleConnectionListener) {
        connectionListener = listener
    }

    /**
     * Both steps are needed: the local switch routes changes to the callback, and the descriptor
     * write tells the device to send them. A missing characteristic or descriptor returns
     * silently, and nothing tells the caller which step was skipped.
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
            // This affects only local delivery. The device sends nothing until the descriptor
            // write below succeeds.
            bluetoothGatt!!.setCharacteristicNotification(characteristic, enable)
            var descriptor = characteristic.getDescriptor(descriptorUUID)
            if (descriptor == null) {
                return
            }
            // This writes the notification value, never the indication one, so a characteristic
            // that only supports indications is not enabled here.
            descriptor.value = if (enable) {
                BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
            } else {
                BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
            }
            // The write is asynchronous and its outcome arrives through the GATT callback. Android
            // runs one GATT operation at a time, so a request issued before it completes may be
            // refused.
            bluetoothGatt!!.writeDescriptor(descriptor)                                                     //写入描述符以开启或关闭通知
        }
    }

    /**
     * True means only that the read request was queued. The value arrives later through the GATT
     * callback. False covers no handle, an unknown characteristic, or a refused request.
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
        // The break leaves only the inner loop, so when several services share serviceUUID, the
        // match from the last such service is kept. The result is null while gatt is null or its
        // service list is still empty.
        val gatt = bluetoothGatt
        var characteristic: BluetoothGattCharacteristic? = null
        if (gatt != null) {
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
     * This is the same lookup as findCharacteristicByUuid, exposed publicly, with the same
     * last-service-wins behavior.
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
        // This throws if no device has been assigned yet, because mBluetoothDevice is lateinit.
        return mBluetoothDevice.address
    }

    /**
     * 设置ecg静默推送是否开启或关闭
     */
    override fun setEcgTestEnable(status: Int) {
        // Each public command only queues its work and returns at once. Commands run in call
        // order, and a failure cannot reach the caller through this method.
        commandHandler.post {
            setEcgTestEnable2(status)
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
            sendFindPhone(status)
        }
    }

    /**
     * 监听电量
     */
    override fun listenBatteryLevel(bleCallBack: BleCallBack<Int>?) {
        commandHandler.post {
            listenBatteryLevel2(bleCallBack)
        }
    }

    override fun listenSettingInfo(bleCallBack: BleCallBack<String>?) {
        commandHandler.post {
            listenSettingInfo2(bleCallBack)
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
            sendFirmwareLogEnable(enable)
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
            sendFirmwareAudioBtEnable(enable)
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
            listenSystemCmd2(bleCallBack)
        }
    }

    /**
     * 监听功能开关状态
     */
    override fun listenFeatureOnOffStatus(bleCallBack: BleCallBack<FeatureConfigBean>?) {
        commandHandler.post {
            listenFeatureOnOffStatus2(bleCallBack)
        }
    }

    /**
     * 获取设备用户信息
     */
    override fun getUserInfo() {
        commandHandler.post {
            getUserInfo2()
        }
    }

    /**
     * 监听设备用户信息
     */
    override fun listenUserInfo(bleCallBack: BleCallBack<UserBean>?) {
        commandHandler.post {
            listenUserInfo2(bleCallBack)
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
            sendDeviceTime()
        }
    }

    /**
     * 设备24小时制或12小时制
     */
    override fun setHourAndSystem(hourSystem: Int) {
        commandHandler.post {
            sendHourAndSystem(hourSystem)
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
            requestHandleTestResult(type)
        }
    }

    /**
     * 监听手动测试设备给出了的结果
     */
    override fun listenHandleTestResult(bleCallBack: BleCallBack<HandleTestResultBean>?) {
        commandHandler.post {
            listenHandleTestResult2(bleCallBack)
        }
    }

    /**
     * 监听自动测试配置
     */
    override fun listenAutoTestConfig(bleCallBack: BleCallBack<List<AutoTestConfig>>) {
        commandHandler.post {
            listenAutoTestConfig2(bleCallBack)
        }
    }

    /**
     * 设置自动测试配置
     */
    override fun setAutoTestConfig(autoTestConfig: AutoTestConfig) {
        commandHandler.post {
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
            requestProtocolVersion(bleCallBack)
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
            listenHRSCmd2(bleCallBack)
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
            listenSportCmd2(bleCallBack)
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
            listenEcgTestData2(bleCallBack)
        }
    }

    /**
     * 推送联系人
     */
    override fun pushContacts(datas: List<ContactBean>) {
        commandHandler.post {
            pushContacts2(datas)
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

}
