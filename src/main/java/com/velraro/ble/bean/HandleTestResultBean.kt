package com.velraro.ble.bean

/**
 * 手动测量结果（type 与 setHandleTest 的类型一致）
 */
data class HandleTestResultBean(
    val type: Int,
    val status: Int,
    val data: Int,
    val extData: Int,
    val timestamp: Long
)
