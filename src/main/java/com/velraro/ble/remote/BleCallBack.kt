/*
 * Carries one typed result back from a get, sync or listen call.
 */
package com.velraro.ble.remote

/**
 * 通用结果回调
 */
interface BleCallBack<T> {
    fun result(t: T)
}
