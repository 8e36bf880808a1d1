/*
 * Bridges a Bluetooth LE library to React Native by turning its callbacks into string events that
 * JS receives through the device event emitter. Construction registers a connection listener on
 * the shared connect helper and a scan listener on a new scan helper, so both helpers must be
 * usable before any JS call. JS drives scanning and connecting through the @ReactMethod calls.
 * Each discovered device is de-duplicated by MAC address in mBleDeviceList, and each new address
 * is sent to JS as JSON. The scan, stop and connect calls all clear that list, which decides which
 * devices are reported again.
 */
package com.ni.TongLe

import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.os.Build
import android.provider.Settings
import android.util.Log

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.google.gson.Gson
import com.ni.TongLe.bean.BleDevice
import com.ni.TongLe.helper.BleScanHelper
import com.ni.TongLe.utils.BluetoothUtils
import com.velraro.ble.BleApplication
import com.velraro.ble.helper.BleConnectHelper
import com.velraro.ble.remote.BleCallBack
import com.velraro.ble.remote.BleConnectionListener

class BleDeviceModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    /**
     * Gson serializes this into the JSON string sent with discovery and connect-success events, so
     * the field names mac, name and uuid become the keys of the JS object.
     */
    class RingClass(var mac: String, var name: String, var uuid: String)

    /**
     * Holds the devices seen since the list was last cleared, one entry per MAC address.
     */
    var mBleDeviceList: ArrayList<BleDevice> = ArrayList()
    private lateinit var mBleScanHelper: BleScanHelper

    private var mBluetoothAdapter: BluetoothAdapter? = null
    /**
     * Read from a shared holder with !!, so creating the module throws if the holder has not been
     * set yet.
     */
    private val bleConnectHelper: BleConnectHelper = BleApplication.bleConnectHelper!!

    val reactContext = reactApplicationContext

    init {
        initBluetooth()
        onListenerBleDiscovery()
    }

    /**
     * The payload is always a plain string, either JSON text or a number as text, so JS has to
     * parse it itself.
     */
    fun sendEventToReactNative(eventName: String, data: String) {
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java).emit(eventName, data);
    }

    private fun initBluetooth() {

        bleConnectHelper.setBleConnectionListener(object : BleConnectionListener {
            // On each successful connection, time settings are pushed to the device and a battery
            // listener is attached before JS learns the MAC address, which is sent with an empty
            // uuid.
            override fun onConnectionSuccess() {

                bleConnectHelper.setDeviceTime()
                bleConnectHelper.setHourAndSystem(0)


                bleConnectHelper.listenBatteryLevel(object : BleCallBack<Int> {
                    override fun result(data: Int) {
                        Log.d("Have battery value", data.toString())

                        // The level is sent as decimal text, so a value of 85 arrives in JS as the
                        // string "85".
                        sendEventToReactNative("onBatteryChange", data.toString())
                    }
                })
                var connectionBleMacAddress = bleConnectHelper.getConnectionBleMacAddress()

                var rc = RingClass(connectionBleMacAddress, "Strongler Smart Ring", "")
                sendEventToReactNative("onConnectSuccess", Gson().toJson(rc))

            }

            override fun onConnectionFail() {
                sendEventToReactNative("onConnectFailed", "success")

            }

            override fun disConnection() {
                Log.d("onDisconnected", "onDisconnected device")
                sendEventToReactNative("onDisconnected", "success")

            }

            override fun discoveredServices() {
                sendEventToReactNative("discoveredServices", "success")

            }
        });
    }


    fun onListenerBleDiscovery() {
        mBleScanHelper = BleScanHelper(reactApplicationContext)
        mBleScanHelper.setOnScanListener(object : BleScanHelper.onScanListener {
            override fun onNext(device: BleDevice) {

                //遍历设备列表，判断该设备是否存在
                //并保存设备
                for (i in mBleDeviceList.indices) {
                    if (mBleDeviceList[i].device.address == device.device.address) {
                        mBleDeviceList[i] = device
                        return
                    }
                }
                mBleDeviceList.add(device)

                var name: String? = device.device.name

                // A missing name becomes the literal text "null", so the JSON name field is always
                // a string.
                if (name == null) {
                    name = "null"
                }

                // Devices advertising this name are reported to JS under a fixed display name.
                if (name == "CSS R9") {
                    name = "Strongler Smart Ring"
                }

                Log.d("BleDeviceModule", device.device.address + "--" + name + "--" + mBleDeviceList.size)


                // If uuids is null the field is an empty string; otherwise the values are joined
                // with commas, so two UUIDs give "uuid1,uuid2".
                var rc = RingClass(device.device.address, name, device.device.uuids?.joinToString(",") ?: "")

                sendEventToReactNative("BLEDeviceDiscovered", Gson().toJson(rc))


            }

            override fun onFinish() {
            }
        })
    }


    @ReactMethod
    fun openBluetoothSettings() {
        val intent = Intent(Settings.ACTION_BLUETOOTH_SETTINGS)
        // NEW_TASK is required because the activity is started from the application context rather
        // than from an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        reactApplicationContext.startActivity(intent)
    }

    @ReactMethod
    fun listenConnecting() {
    }

    @ReactMethod
    fun connectDevice(macAddress: String) {
        // Clearing here means a scan after connecting reports every device again, including ones
        // already seen.
        mBleDeviceList.clear()
        Log.d("BleDeviceModule", macAddress)
        bleConnectHelper.connection(macAddress)
    }

    @ReactMethod
    fun disConnectDevice() {
        bleConnectHelper.disConnection()

    }

    @ReactMethod
    fun stopScanDevices() {
        mBleDeviceList.clear()
        mBleScanHelper.stopScanBle()

    }

    @ReactMethod
    fun startScanDevices(mScanTime: Int) {
        var permissionLists = arrayListOf<String>()

        // From Android 12 (S), scanning and connecting need the Bluetooth runtime permissions;
        // earlier versions need location permission to get BLE scan results.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            permissionLists.add(android.Manifest.permission.BLUETOOTH_SCAN)
            permissionLists.add(android.Manifest.permission.BLUETOOTH_ADVERTISE)
            permissionLists.add(android.Manifest.permission.BLUETOOTH_CONNECT)
        } else {
            permissionLists.add(android.Manifest.permission.ACCESS_COARSE_LOCATION)
            permissionLists.add(android.Manifest.permission.ACCESS_FINE_LOCATION)
        }

        // A scan starts only when the permission check passes. Any running scan is stopped first,
        // so startScanBle begins fresh with the given time.
        if (BluetoothUtils.hasPermissions(reactContext, permissionLists.toTypedArray())) {
            // Permission has already been granted
            mBleDeviceList.clear()
            mBleScanHelper.stopScanBle()
            mBleScanHelper.startScanBle(mScanTime)
            Log.d("BleDeviceModule", "have permissionLists")
        } else {
            // No scan starts on this path, and this method does not retry after the user answers
            // the dialog, so JS has to call startScanDevices again. If there is no current
            // activity, no request is made.
            Log.d("BleDeviceModule", "dont have permissionLists")

            // Request permissions if not granted already
            getCurrentActivity()?.requestPermissions(
                permissionLists.toTypedArray(), 17
            )

            Log.d("BleDeviceModule", "not yet support android 6")
        }
    }

    /**
     * JS looks up the module under this name in NativeModules.
     */
    override fun getName(): String {
        return "BleDeviceModule";
    }

}
