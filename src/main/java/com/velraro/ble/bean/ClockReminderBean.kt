package com.velraro.ble.bean

/**
 * Each trailing comment labels the next field, not the one it follows.
 */
data class ClockReminderBean(//索引
    val id: Int,//启用 / 禁用
    val enable: Int, //时
    val hour: Int, //分
    val min: Int,//单次
    val oneTimeEnable: Int, //周一
    val day1Enable: Int, //周二
    val day2Enable: Int, //周三
    val day3Enable: Int, //周四
    val day4Enable: Int, //周五
    val day5Enable: Int, //周六
    val day6Enable: Int, //周日
    val day7Enable: Int
)
