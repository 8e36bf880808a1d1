package com.ni.TongLe

import android.Manifest
import android.bluetooth.BluetoothManager
import android.content.Context
import android.os.Looper
import com.facebook.react.bridge.JsSide
import com.velraro.ble.BleApplication
import com.velraro.ble.remote.BleCallBack
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ring.Ring
import java.time.Duration
import java.util.Collections
import java.util.concurrent.CountDownLatch

/** The app started as the Android host starts it, with JavaScript's side recording every event. */
class App(grant: Boolean = true) {
    val application = RuntimeEnvironment.getApplication()
    val activity: MainActivity
    val events: MutableList<Pair<String, Any?>> = Collections.synchronizedList(ArrayList())

    init {
        if (grant) {
            shadowOf(application).grantPermissions(
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
        }
        shadowOf((application.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter).setEnabled(true)
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        JsSide.addListener { name, payload -> events.add(name to payload) }
    }

    fun call(module: String, method: String, vararg args: Any?): Any? = JsSide.call(module, method, *args)

    /** JavaScript connects to the ring; returns once the helper has discovered its services. */
    fun connect(ring: Ring) {
        call("BleDeviceModule", "connectDevice", ring.address)
        waitFor("services") { payloads("discoveredServices").isNotEmpty() }
    }

    fun payloads(name: String): List<Any?> = synchronized(events) { events.filter { it.first == name }.map { it.second } }

    companion object {
        /** A callback that adds each result to the list. */
        fun <T> into(list: MutableList<in T>) = object : BleCallBack<T> {
            override fun result(t: T) {
                list.add(t)
            }
        }

        /** Waits until every command queued on the helper so far has ended. */
        fun commandsDone(what: String) {
            val done = CountDownLatch(1)
            BleApplication.bleConnectHelper!!.commandHandler.post { done.countDown() }
            waitFor(what, 10) { done.count == 0L }
        }

        /**
         * Runs the main looper until the check holds, moving the clock on as real time passes, so that delayed
         * posts on the helper's own threads come due too.
         */
        fun waitFor(what: String, seconds: Int = 5, check: () -> Boolean) {
            val end = System.currentTimeMillis() + seconds * 1000L
            while (true) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
                if (check()) return
                if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
                Thread.sleep(20)
            }
        }
    }
}
