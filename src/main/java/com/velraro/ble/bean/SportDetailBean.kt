package com.velraro.ble.bean

/**
 * 运动详情（每个采样间隔一条）
 */
data class SportDetailBean(
    val time: Long,
    val heartRate: Int,
    val step: Int,
    val calories: Int
)
