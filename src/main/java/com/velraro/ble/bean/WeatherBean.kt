package com.velraro.ble.bean

/**
 * 天气：当天及后两天
 */
data class WeatherBean(
    val weather: Int,
    val temperature: Int,
    val lowTemperature: Int,
    val highTemperature: Int,
    val weather1: Int,
    val lowTemperature1: Int,
    val highTemperature1: Int,
    val weather2: Int,
    val lowTemperature2: Int,
    val highTemperature2: Int
)
