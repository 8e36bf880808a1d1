package com.velraro.ble.bean

/**
 * 每日睡眠汇总（statisticTime 为秒级时间戳）
 */
data class SleepHeaderBean(
    val statisticTime: Long,
    val startSleepHour: Int,
    val startSleepMinute: Int,
    val endSleepHour: Int,
    val endSleepMinute: Int,
    val totalTimes: Int,
    val deepSleepTimes: Int,
    val lightSleepTimes: Int,
    val wakeupTimes: Int
)
