package com.velraro.ble.bean

/**
 * 每日睡眠数据：汇总加该晚的睡眠明细
 */
data class SleepBean(
    val statisticTime: Long,
    val startSleepHour: Int,
    val startSleepMin: Int,
    val endSleepHour: Int,
    val endSleepMin: Int,
    val totalTimes: Int,
    val deepSleepTimes: Int,
    val lightSleepTimes: Int,
    val wakeupTimes: Int,
    val detailList: List<SleepDetailBean>
)
