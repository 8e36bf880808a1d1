/*
 * Receives link state changes, from connecting through service discovery to loss.
 */
package com.velraro.ble.remote

/**
 * 连接状态监听
 */
interface BleConnectionListener {
    fun onConnectionSuccess()
    fun onConnectionFail()
    fun disConnection()
    fun discoveredServices()
}
