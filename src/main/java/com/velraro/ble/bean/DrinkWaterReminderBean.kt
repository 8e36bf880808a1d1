package com.velraro.ble.bean

/**
 * 喝水提醒期
 */
data class DrinkWaterReminderBean(
    val enable: Int,
    val startHour: Int,
    val startMin: Int,
    val endHour: Int,
    val endMin: Int,
    val interval: Int,
    val notDisturbStartHour: Int,
    val notDisturbStartMin: Int,
    val notDisturbEndHour: Int,
    val notDisturbEndMin: Int
)
