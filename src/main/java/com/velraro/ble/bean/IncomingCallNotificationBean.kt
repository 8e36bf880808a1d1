package com.velraro.ble.bean

/**
 * 来电提醒
 */
data class IncomingCallNotificationBean(
    val time: Int,
    val name: String,
    val phone: String,
    val type: Int
)
