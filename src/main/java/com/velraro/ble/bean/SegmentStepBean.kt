package com.velraro.ble.bean

/**
 * 获取分段步数有返回值的数据 类
 */
data class SegmentStepBean(
    val step: Int,
    val calories: Int,
    val startTime: Long,
    val endTime: Long
)
