package com.velraro.ble.bean

/**
 * 运动指令上报
 */
data class SportCmdResponse(
    val sportType: Int,
    val heart: Int,
    val timestamp: Long,
    val action: Int,
    val step: Int,
    val bodyTemperature: Int
)
