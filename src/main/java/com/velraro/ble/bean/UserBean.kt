package com.velraro.ble.bean

/**
 * 用户信息（体重、年份为2字节，其余为1字节）
 */
data class UserBean(
    val sex: Int,
    val height: Int,
    val weight: Int,
    val year: Int,
    val month: Int,
    val day: Int
)
