/*
 * Exposes a React Native module named "LocationServiceManager" that starts and stops
 * LocationForegroundService and relays its broadcasts to JS. initialize registers a receiver for
 * "LOCATION_UPDATE" that is not exported. The receiver turns each broadcast's extras into a map
 * and emits it to JS as "onLocationUpdate". onCatalystInstanceDestroy unregisters the receiver.
 * The service keeps running independently of this module, so stopping updates requires an explicit
 * call to stopLocationService.
 */
package com.ni.TongLe

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import androidx.core.content.ContextCompat

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.modules.core.DeviceEventManagerModule

class LocationServiceModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
        private val locationManager: LocationManager =
            reactApplicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    
        /**
         * Kept so the same instance can be unregistered later; it stays null until initialize
         * runs.
         */
        private var locationReceiver: BroadcastReceiver? = null
    
        override fun getName(): String {
            return "LocationServiceManager"
        }
    
        /**
         * Registering here rather than in the constructor pairs the receiver with the bridge
         * lifecycle, which ends in onCatalystInstanceDestroy.
         */
        override fun initialize() {
            super.initialize()
    
            locationReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    if (intent.action == "LOCATION_UPDATE") {
                        // Missing extras default to 0.0, so a broadcast without coordinates
                        // becomes the point (0, 0) instead of failing.
                        val latitude = intent.getDoubleExtra("latitude", 0.0)
                        val longitude = intent.getDoubleExtra("longitude", 0.0)
    
                        val locationData = Arguments.createMap().apply {
                            putDouble("latitude", latitude)
                            putDouble("longitude", longitude)
                        }
    
                        sendEvent("onLocationUpdate", locationData)
                    }
                }
            }
    
            val filter = IntentFilter("LOCATION_UPDATE")
    
            // From Android 13, receivers registered at runtime take an export flag. Not exported
            // means only this app's broadcasts reach it; before 13, ContextCompat gets the same by
            // requiring the app's own signature permission declared in the manifest.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                reactApplicationContext.registerReceiver(
                    locationReceiver,
                    filter,
                    Context.RECEIVER_NOT_EXPORTED
                )
            } else {
                ContextCompat.registerReceiver(reactApplicationContext, locationReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
            }
        }
    
        override fun onCatalystInstanceDestroy() {
            super.onCatalystInstanceDestroy()
            // If initialize never ran, the receiver is null and nothing is unregistered.
            locationReceiver?.let {
                reactApplicationContext.unregisterReceiver(it)
            }
        }
    
        private fun sendEvent(eventName: String, data: Any?) {
            // While no activity is attached, updates are dropped rather than queued, so JS never
            // receives the fixes made during that time.
            if (currentActivity != null) {
                reactApplicationContext
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                    .emit(eventName, data)
            }
        }
    
        @ReactMethod
        fun startLocationService() {
            val serviceIntent = Intent(reactApplicationContext, LocationForegroundService::class.java)
            // From Android 8 a background start needs startForegroundService, which obliges the
            // service to call startForeground promptly; the service does this in onStartCommand.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                reactApplicationContext.startForegroundService(serviceIntent)
            } else {
                reactApplicationContext.startService(serviceIntent)
            }
        }
    
        @ReactMethod
        fun stopLocationService() {
            val serviceIntent = Intent(reactApplicationContext, LocationForegroundService::class.java)
            // Stopping the service runs its onDestroy, which removes the GPS listener; stopping a
            // service that is not running has no effect.
            reactApplicationContext.stopService(serviceIntent)
        }
    }
