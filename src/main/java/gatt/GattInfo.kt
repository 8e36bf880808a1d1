/*
 * Holds the device's service, characteristic and descriptor UUIDs, grouped by service. Standard
 * Bluetooth entries come from sig, which puts a 16-bit code into the Bluetooth base UUID. The
 * device's own entries come from own, which puts the same kind of code into one fixed 128-bit
 * template. COMMAND_SERVICE is a standard-form UUID, yet most of the characteristics listed under
 * it are the device's own.
 */
package gatt

import java.util.UUID

/**
 * 设备GATT服务/特征UUID。
 * SIG标准项用SIG编号，FFF0/FFF2 为命令数据服务与数据推送特征，其余为本设备自定义值。
 */
object GattInfo {
    /**
     * short must be exactly four hex digits; for example, sig("180f") gives
     * 0000180f-0000-1000-8000-00805f9b34fb.
     */
    private fun sig(short: String): UUID = UUID.fromString("0000$short-0000-1000-8000-00805f9b34fb")
    /**
     * Uses the same four-digit slot, but in the device's own template.
     */
    private fun own(short: String): UUID = UUID.fromString("7d2e$short-4b3c-4f5a-9e61-2a8c5d3b9f10")

    // 命令数据服务（FFF0）
    val COMMAND_SERVICE: UUID = sig("fff0")

    // 命令特征：所有设置指令的写入与应答
    val COMMAND_CHARACTERISTIC: UUID = own("0001")

    // 数据推送特征（FFF2）：分包推送及其序号应答
    val PUSH_DATA_CHARACTERISTIC: UUID = sig("fff2")

    // 血氧、血压、ECG上报特征（命令数据服务下）
    val BLOOD_OXYGEN_CHAR: UUID = own("0002")
    val BLOOD_PRESSURE_CHAR: UUID = own("0003")
    val ECG_CHAR: UUID = own("0004")

    // 数据上传服务
    val NOTIFY_UPLOAD_SERVICE: UUID = own("0100")
    val NOTIFY_UPLOAD_CHARACTERISTIC: UUID = own("0101")
    val SEGMENT_STEPS_MEASUREMENT: UUID = own("0102")
    val TOTAL_STEPS_MEASUREMENT: UUID = own("0103")
    // 睡眠上报；读取时为设备信息
    val SLEEP_INFO_CHAR: UUID = own("0104")
    val AUTO_HEART_CHAR: UUID = own("0105")

    // 固件升级（DFU）
    val DFU_OTA_SERVICE: UUID = own("0200")
    val DFU_OTA_CHARACTERISTIC: UUID = own("0201")

    // 设备信息服务
    val DEVICE_INFO_SERVICE: UUID = sig("180a")
    val DEVICE_NAME_CHARACTERISTIC: UUID = sig("2a00")
    val SOFTWARE_VERSION_CHARACTERISTIC: UUID = sig("2a28")
    val HARDWARE_VERSION_CHARACTERISTIC: UUID = sig("2a27")
    val CONTENT_CHARACTERISTIC: UUID = own("0301")

    // 电池服务
    val BATTERY_SERVICE: UUID = sig("180f")
    val BATTERY_LEVEL_CHARACTERISTIC: UUID = sig("2a19")

    // 通知使能描述符（CCCD）
    val DEFAULT_NOTIFY_ENABLE_DESCRIPTOR: UUID = sig("2902")
}
