/*
 * Holds one set of readings as immutable values, all of them Int except bodyTemperature, which is
 * a Float.
 */
package com.velraro.ble.bean

/**
 * As a data class, its equals and copy cover all fourteen fields.
 */
data class LastDataBean(
    val step: Int,
    val sleepTime: Int,
    val ecg: Int,
    val heartRate: Int,
    val bloodOxygen: Int,
    val bloodHighPressure: Int,
    val bloodLowPressure: Int,
    val sportType: Int,
    val distance: Int,
    val totalCalorie: Int,
    val totalDistance: Int,
    val bodyTemperature: Float,
    val hrv: Int,
    val pressure: Int
)
