package com.velraro.ble.bean

/**
 * 体温数据类
 */
data class BodyTemperatureBean(val temperature: Float, val time: Long)
