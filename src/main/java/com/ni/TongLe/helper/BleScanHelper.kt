/*
 * Runs one timed BLE scan. startScanBle starts the system LE scanner with a single shared callback
 * and posts a stop task on the main looper. Every scan result is wrapped in a BleDevice and passed
 * to the listener's onNext. When the time is up, the stop task ends the scan and calls onFinish.
 * Calling stopScanBle first cancels that task, so an early stop ends the scan without any
 * onFinish.
 */
package com.ni.TongLe.helper

import android.annotation.SuppressLint
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.ni.TongLe.bean.BleDevice

/**
 * BLE扫描：每个扫描结果交给监听器，到时自动停止并回调 onFinish。调用方负责先取得扫描权限。
 */
@SuppressLint("MissingPermission")
class BleScanHelper(context: Context) {

    interface onScanListener {
        fun onNext(device: BleDevice)
        fun onFinish()
    }

    private val bluetoothManager = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Null until setOnScanListener is called; results arriving before then are dropped.
     */
    private var listener: onScanListener? = null

    private val scanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            listener?.onNext(BleDevice(result.device))
        }
    }

    private val stopRunnable = Runnable {
        stopScanBle()
        listener?.onFinish()
    }

    fun setOnScanListener(listener: onScanListener) {
        this.listener = listener
    }

    /**
     * 扫描 time 毫秒
     */
    fun startScanBle(time: Int) {
        // The LE scanner is null while Bluetooth is off, so nothing is scanned then.
        val scanner = bluetoothManager.adapter?.bluetoothLeScanner ?: return
        scanner.startScan(scanCallback)
        handler.postDelayed(stopRunnable, time.toLong())
    }

    fun stopScanBle() {
        handler.removeCallbacks(stopRunnable)
        bluetoothManager.adapter?.bluetoothLeScanner?.stopScan(scanCallback)
    }
}
