package com.velraro.ble.bean

/**
 * HRS指令应答
 */
data class HRSCmdResponse(
    val type: Byte,
    val hrs: Long,
    val week: Long,
    val month: Long
)
