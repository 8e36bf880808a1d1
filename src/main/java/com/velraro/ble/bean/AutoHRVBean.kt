package com.velraro.ble.bean

/**
 * HRV自动上报
 */
data class AutoHRVBean(val hrv: Int, val time: Long)
