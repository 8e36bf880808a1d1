/*
 * Runs the location path from JavaScript through LocationForegroundService. The start call asks
 * Android for the service. The service shows a notification on its own channel and registers a GPS
 * request, and each fix becomes an onLocationUpdate event. Stopping must remove the request. While
 * no activity is attached, a fix is only broadcast as LOCATION_UPDATE, with no JS event.
 */
package com.ni.TongLe

import android.app.NotificationManager
import android.location.Location
import android.location.LocationManager
import android.location.LocationManager.GPS_PROVIDER
import android.os.Looper
import com.facebook.react.bridge.JsSide
import com.facebook.react.bridge.ReactApplicationContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

@RunWith(RobolectricTestRunner::class)
class LocationTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Shadow of the real LocationManager: it shows the service's requests and injects fixes.
     */
    private val gps = shadowOf(app.getSystemService(LocationManager::class.java))

    /** JavaScript starts the service, and Android runs the intent it was asked to start. */
    private fun start(): ServiceController<LocationForegroundService> {
        JsSide.call("LocationServiceManager", "startLocationService")
        // Robolectric only records the start request, so the service is built from that intent and
        // taken through create and startCommand.
        val intent = shadowOf(app).nextStartedService
        assertEquals(LocationForegroundService::class.java.name, intent.component!!.className)
        return Robolectric.buildService(LocationForegroundService::class.java, intent).create().startCommand(0, 1)
    }

    /** A GPS fix taken s seconds after boot, delivered on the main looper. */
    private fun fix(latitude: Double, longitude: Double, s: Long) {
        gps.simulateLocation(Location(GPS_PROVIDER).also {
            it.latitude = latitude; it.longitude = longitude
            // Both clocks are set; for example, s = 10 gives 10000 ms and 10000000000 ns.
            it.time = s * 1000; it.elapsedRealtimeNanos = s * 1000_000_000
        })
        // Updates are delivered through the main looper, so nothing reaches JS until the looper is
        // idled.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun startTracksAndSendsEachFixToJs() {
        // Starting App first gives the React host a running activity, which is the case that
        // noFixReachesJsWithoutAnActivity leaves out.
        val js = App()
        val service = start().get()
        val note = shadowOf(service).lastForegroundNotification
        assertEquals("location_channel", note.channelId)
        val channel = app.getSystemService(NotificationManager::class.java).getNotificationChannel("location_channel")
        assertEquals("Location Service", channel.name)
        assertEquals("Tongle Sport", shadowOf(note).contentTitle)
        // single() fails unless exactly one GPS request exists: updates 5000 ms apart and at least
        // 5 m apart.
        val request = gps.getLocationRequests(GPS_PROVIDER).single()
        assertEquals(5000L, request.intervalMillis)
        assertEquals(5f, request.minUpdateDistanceMeters)

        fix(31.23, 121.47, 10)
        fix(31.24, 121.48, 20)
        // One event per fix, in order, with only latitude and longitude in the JSON.
        assertEquals(
            listOf("{\"latitude\":31.23,\"longitude\":121.47}", "{\"latitude\":31.24,\"longitude\":121.48}"),
            js.payloads("onLocationUpdate").map { it.toString() }
        )
    }

    @Test
    fun stopEndsTheServiceAndItsFixes() {
        val js = App()
        val service = start()
        JsSide.call("LocationServiceManager", "stopLocationService")
        assertEquals(LocationForegroundService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        service.destroy() // Android destroys the service it was asked to stop.
        // After destroy no GPS request remains, so the fix below must reach no JS listener.
        assertTrue(gps.getLocationRequests(GPS_PROVIDER).isEmpty())

        fix(31.23, 121.47, 10)
        assertEquals(listOf<Any?>(), js.payloads("onLocationUpdate"))
    }

    @Test
    fun noFixReachesJsWithoutAnActivity() {
        // The React context with the location module initialised before any activity is attached.
        val context = ReactApplicationContext(app)
        context.start(listOf(LocationServiceModule(context)), null)
        val events = mutableListOf<String>()
        JsSide.addListener { name, _ -> events += name }
        start()

        fix(31.23, 121.47, 10)
        // The fix still leaves the service as one LOCATION_UPDATE broadcast, yet JS receives no
        // event.
        assertEquals(listOf("LOCATION_UPDATE"), shadowOf(app).broadcastIntents.map { it.action })
        assertEquals(listOf<String>(), events)
    }
}
