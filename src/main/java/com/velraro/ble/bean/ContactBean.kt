package com.velraro.ble.bean

/**
 * 联系人
 */
data class ContactBean(val name: String, val phone: String)
