package com.velraro.ble.bean

/**
 * 自定义表盘配置（textColor 为 ARGB）
 */
data class CustomDialConfigBean(
    val textColor: Int,
    val timePosition: Int,
    val timeUpData: Int,
    val timeDownData: Int
)
