package com.ni.TongLe

import android.content.Intent
import android.os.Looper
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import com.facebook.react.bridge.JsSide
import com.velraro.ble.BleApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun startsTheAppItsActivityAndModules() {
        assertTrue(RuntimeEnvironment.getApplication() is MainApplication)
        assertNotNull(BleApplication.bleConnectHelper)

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(Stage.RESUMED, ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(activity))
        assertEquals(R.style.AppTheme, shadowOf(activity).callGetThemeResId())
        for (name in listOf("BleDeviceModule", "BleMeasuringModule", "LocationServiceManager")) {
            assertNotNull(name, JsSide.module(name))
        }

        // LocationServiceModule listens from initialize() on and emits only while an activity is current.
        val events = mutableListOf<String>()
        JsSide.addListener { name, payload -> events += "$name $payload" }
        activity.sendBroadcast(
            Intent("LOCATION_UPDATE").setPackage(activity.packageName)
                .putExtra("latitude", 1.5).putExtra("longitude", 2.5)
        )
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("onLocationUpdate {\"latitude\":1.5,\"longitude\":2.5}"), events)

        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
