package com.velraro.ble.bean

/**
 * 每日总步数
 */
data class TotalStepBean(
    val date: Long,
    val distance: Int,
    val calories: Int,
    val step: Int
)
