/*
 * Holds one auto-measurement setting; the secondary constructor widens a raw unsigned byte enable
 * and short interval.
 */
package com.velraro.ble.bean

/**
 * 自动测量配置
 */
data class AutoTestConfig(//类型
    val type: Int, //使能
    val enable: Int, //间隔周期
    val interval: Int
) {
    constructor(type: Int, enable: Byte, interval: Short) : this(type, enable.toInt() and 0xff, interval.toInt() and 0xffff)
}
