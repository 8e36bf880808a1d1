package com.velraro.ble.bean

/**
 * 心率自动上报数据
 */
data class AutoHeartBean(val heartRate: Int,//时间戳
                         val time: Long) {
}
