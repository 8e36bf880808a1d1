package com.velraro.ble.bean

/**
 * 血压自动上报数据
 */
data class AutoBloodPressureBean(//低压
    val lowBloodPressure: Int, //高压
    val highBloodPressure: Int, //时间戳
    val time: Long
)
