package com.velraro.ble.bean

/**
 * 功能开关状态上报
 */
data class FeatureConfigBean(
    val type: Int,
    val value: Int,
    val extData1: String,
    val extData2: String,
    val extData3: String
)
