/*
 * Runs as a foreground service that requests GPS fixes and rebroadcasts each one as an app-scoped
 * "LOCATION_UPDATE" intent carrying latitude and longitude extras. LocationServiceModule's
 * receiver picks these up. onCreate gets the LocationManager and creates the notification channel.
 * onStartCommand starts updates and promotes the service to the foreground with an ongoing
 * notification. onDestroy removes the same listener instance. START_STICKY lets the system
 * recreate the service after killing it, and the intent passed then is ignored.
 */
package com.ni.TongLe

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.IBinder
import android.util.Log

import androidx.core.app.NotificationCompat

class LocationForegroundService : Service() {

    private lateinit var locationManager: LocationManager
    /**
     * The channel and the notification must use the same id; from Android 8 a notification posted
     * to an unregistered channel is not shown.
     */
    private val CHANNEL_ID = "location_channel"

    // Kept so the same listener can be removed when the service stops
    private val locationListener = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            Log.d("ForegroundService", "Lat: ${location.latitude}, Lng: ${location.longitude}")

            // Send to React Native
            val locationIntent = Intent("LOCATION_UPDATE")
            // setPackage restricts delivery to receivers inside this app.
            locationIntent.setPackage(packageName)
            locationIntent.putExtra("latitude", location.latitude)
            locationIntent.putExtra("longitude", location.longitude)
            sendBroadcast(locationIntent)
        }

        // Android 10 and older have no default for this one, so it must be implemented.
        @Deprecated("Deprecated in Java")
        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
        override fun onProviderEnabled(provider: String) {}
        override fun onProviderDisabled(provider: String) {}
    }

    override fun onCreate() {
        super.onCreate()
        locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        createNotificationChannel()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        startLocationUpdates()
        // A service launched with startForegroundService must call startForeground soon after, or
        // the system stops the app; 1 is this notification's id and must be nonzero.
        startForeground(1, createNotification())
        return START_STICKY
    }

    /**
     * The service is only started, never bound, so binding returns no interface.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    private fun createNotificationChannel() {
        // Notification channels exist only from API 26; on older versions the builder's priority
        // applies instead.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                CHANNEL_ID,
                "Location Service",
                NotificationManager.IMPORTANCE_LOW
            ).apply {
                description = "This channel is used by the LocationForegroundService"
            }
            getSystemService(NotificationManager::class.java)?.createNotificationChannel(channel)
        }
    }

    private fun createNotification(): Notification {
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle("Tongle Sport")
            .setContentText("Tracking your location")
            .setSmallIcon(android.R.drawable.ic_menu_mylocation)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .build()
    }

    private fun startLocationUpdates() {
        try {
            // A fix is delivered only when at least 5 s have passed and the device has moved at
            // least 5 m, so a phone lying still produces no updates. Callbacks arrive on the
            // looper of the calling main thread.
            locationManager.requestLocationUpdates(
                LocationManager.GPS_PROVIDER,
                5000,        // Min time interval (ms)
                5f,          // Min distance (meters)
                locationListener
            )
        } catch (e: SecurityException) {
            // Without permission no updates start, but the service still goes foreground and shows
            // its notification.
            Log.e("ForegroundService", "Location permission not granted")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            locationManager.removeUpdates(locationListener)
        } catch (e: Exception) {
            Log.e("ForegroundService", "Error stopping location updates: ${e.message}")
        }
    }
}
