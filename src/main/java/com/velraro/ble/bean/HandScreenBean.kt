package com.velraro.ble.bean

/**
 * 抬手亮屏期
 */
data class HandScreenBean(
    val enable: Int,
    val startHour: Int,
    val startMin: Int,
    val endHour: Int,
    val endMin: Int
)
