package gatt

import java.util.UUID

/**
 * 设备GATT服务/特征UUID。各处使用的不同名称（常量、属性、函数）是同一UUID的别名。
 * SIG标准项用SIG编号，FFF0/FFF2 为命令数据服务与数据推送特征，其余为本设备自定义值。
 */
object GattInfo {
    private fun sig(short: String): UUID = UUID.fromString("0000$short-0000-1000-8000-00805f9b34fb")
    private fun own(short: String): UUID = UUID.fromString("7d2e$short-4b3c-4f5a-9e61-2a8c5d3b9f10")

    // 命令数据服务（FFF0）
    val FFF0: UUID = sig("fff0")
    val SEDENTARY_SERVICE: UUID = FFF0
    val SERVICE_UUID: UUID = FFF0
    val serviceUuid: UUID = FFF0

    // 命令特征：所有设置指令的写入与应答
    val SEDENTARY_MEASUREMENT_CHARACTERISTIC: UUID = own("0001")
    val commandUuid: UUID = SEDENTARY_MEASUREMENT_CHARACTERISTIC
    fun commandUuid(): UUID = SEDENTARY_MEASUREMENT_CHARACTERISTIC

    // 数据推送特征（FFF2）：分包推送及其序号应答
    val FFF2: UUID = sig("fff2")
    val TIME_SYNC_CHARACTERISTIC: UUID = FFF2
    val valueUuid: UUID = FFF2

    // 血氧、血压、ECG上报特征（命令数据服务下）
    val BLOOD_OXYGEN_CHAR: UUID = own("0002")
    fun bloodOxygenUuid(): UUID = BLOOD_OXYGEN_CHAR
    val BLOOD_PRESSURE_CHAR: UUID = own("0003")
    fun bloodPressureUuid(): UUID = BLOOD_PRESSURE_CHAR
    val ECG_MEASUREMENT_CHARACTERISTIC: UUID = own("0004")
    val ECG_CHAR: UUID = ECG_MEASUREMENT_CHARACTERISTIC
    fun ecgUuid(): UUID = ECG_MEASUREMENT_CHARACTERISTIC

    // 数据上传服务
    val NOTIFY_UPLOAD_SERVICE: UUID = own("0100")
    val NOTIFY_UPLOAD_CHARACTERISTIC: UUID = own("0101")
    fun responseUuid(): UUID = NOTIFY_UPLOAD_CHARACTERISTIC
    val SEGMENT_STEPS_MEASUREMENT: UUID = own("0102")
    val INT_VALUE_CHARACTERISTIC: UUID = SEGMENT_STEPS_MEASUREMENT
    fun segmentStepUuid(): UUID = SEGMENT_STEPS_MEASUREMENT
    val TOTAL_STEPS_MEASUREMENT: UUID = own("0103")
    fun totalStepUuid(): UUID = TOTAL_STEPS_MEASUREMENT
    val SLEEP_INFO_CHAR: UUID = own("0104")
    val DEVICE_INFO_CHARACTERISTIC: UUID = SLEEP_INFO_CHAR
    fun sleepUuid(): UUID = SLEEP_INFO_CHAR
    val AUTO_HEART: UUID = own("0105")
    val AUTO_HEART_CHAR: UUID = AUTO_HEART
    fun heartUuid(): UUID = AUTO_HEART

    // 固件升级（DFU）
    val DFU_OTA_SERVICE: UUID = own("0200")
    val DFU_OTA_CHARACTERISTIC: UUID = own("0201")
    val initUuid: UUID = DFU_OTA_CHARACTERISTIC

    // 设备信息服务
    val DEVICE_INFO_SERVICE: UUID = sig("180a")
    val DEVICE_NAME_CHARACTERISTIC: UUID = sig("2a00")
    val STRING_VALUE_CHARACTERISTIC: UUID = DEVICE_NAME_CHARACTERISTIC
    val SOFTWARE_VERSION_CHARACTERISTIC: UUID = sig("2a28")
    val HARDWARE_VERSION_CHARACTERISTIC: UUID = sig("2a27")
    val CONTENT_CHARACTERISTIC: UUID = own("0301")

    // 电池服务
    val BATTERY_SERVICE: UUID = sig("180f")
    val BATTERY_LEVEL_CHARACTERISTIC: UUID = sig("2a19")
    val BATTERY_LEVEL_CHAR: UUID = BATTERY_LEVEL_CHARACTERISTIC
    val STATUS_CHARACTERISTIC: UUID = BATTERY_LEVEL_CHARACTERISTIC

    // 通知使能描述符（CCCD）
    val DEFAULT_NOTIFY_ENABLE_DESCRIPTOR: UUID = sig("2902")
}
