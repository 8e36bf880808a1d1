/*
 * Follows one packetised push from its start, through progress, to completion or error.
 */
package com.velraro.ble.remote

/**
 * 分包推送（表盘等）的进度回调
 */
interface BlePushDataCallback {
    fun onPushDataStart()
    fun onPushDataProgress(progress: Int)
    fun onPushDataError(msg: String)
    fun onPushDataComplete()
}
