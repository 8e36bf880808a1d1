package com.velraro.ble.bean

/**
 * 短信提醒
 */
data class MessageBean(
    val time: Int,
    val name: String,
    val phone: String,
    val content: String
)
