package com.velraro.ble.bean

/**
 * 血氧自动上报数据
 */
data class AutoBloodOxygenBean(
    val bloodOxygen: Int, //时间戳
    val time: Long
)
