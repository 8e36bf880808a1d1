package com.velraro.ble.bean

/**
 * 第三方应用消息提醒
 */
data class ThirdAppNotificationBean(
    val time: Int,
    val appIndex: Int,
    val sendUser: String,
    val content: String
)
