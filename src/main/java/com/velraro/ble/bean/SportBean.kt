package com.velraro.ble.bean

/**
 * 运动记录：头部数据加运动详情列表
 */
data class SportBean(
    val sportType: Int,
    val startTime: Long,
    val endTime: Long,
    val step: Int,
    val calories: Int,
    val distance: Int,
    val detailList: List<SportDetailBean>
)
