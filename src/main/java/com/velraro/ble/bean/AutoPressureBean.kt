package com.velraro.ble.bean

/**
 * 压力自动上报数据
 */
data class AutoPressureBean(val pressure: Int, val time: Long)
