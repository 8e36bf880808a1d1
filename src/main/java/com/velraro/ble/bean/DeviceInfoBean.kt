package com.velraro.ble.bean

/**
 * 设备信息
 */
data class DeviceInfoBean(
    val deviceType: Int,
    val deviceSubType: Int,
    val model: String,
    val screenShape: Int,
    val screenType: Int,
    val screenWidth: Int,
    val screenHeight: Int,
    val firmwareVersion: String,
    val protocolVersion: String,
    val adapterNum: String
)
