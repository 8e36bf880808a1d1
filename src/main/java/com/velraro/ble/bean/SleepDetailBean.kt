package com.velraro.ble.bean

/**
 * 获取每日睡眠详细信息有返回值的数据 类
 */
data class SleepDetailBean(
    val startTime: Long,
    val endTime: Long,
    val sleepType: Int
)
