package com.ni.TongLe.bean

import android.bluetooth.BluetoothDevice

/**
 * 扫描到的设备
 */
class BleDevice(val device: BluetoothDevice)
