package com.velraro.ble.bean

/**
 * ECG数据
 */
data class EcgBean(val ecg: Int, val time: Long)
