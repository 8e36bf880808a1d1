package com.ni.TongLe

import android.bluetooth.BluetoothAdapter
import android.os.Build
import android.os.Bundle

import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.defaults.DefaultReactActivityDelegate
import com.ni.TongLe.helper.BleScanHelper
import com.velraro.ble.BleApplication
import com.velraro.ble.helper.BleConnectHelper

import expo.modules.ReactActivityDelegateWrapper

class MainActivity : ReactActivity() {

    private var mBluetoothAdapter: BluetoothAdapter? = null

    /**
     * The !! throws when the activity is constructed if the helper has not been set, so this field
     * is never null despite its type.
     */
    private val bleConnectHelper: BleConnectHelper? = BleApplication.bleConnectHelper!!

    private var mBleScanHelper: BleScanHelper? = null


  /**
   * Returns the name of the main component registered from JavaScript. This is used to schedule
   * rendering of the component.
   */
  override fun getMainComponentName(): String = "main"

  /**
   * Returns the instance of the [ReactActivityDelegate]. We use [DefaultReactActivityDelegate]
   * which allows you to enable New Architecture with a single boolean flags [fabricEnabled]
   */
  override fun createReactActivityDelegate(): ReactActivityDelegate {
    return ReactActivityDelegateWrapper(
          this,
          false,
          object : DefaultReactActivityDelegate(
              this,
              mainComponentName,
              DefaultNewArchitectureEntryPoint.fabricEnabled
          ){})
  }

  /**
   * Align the back button behavior with Android S
   * where moving root activities to background instead of finishing activities.
   */
  override fun invokeDefaultOnBackPressed() {
      // On Android 11 and below, the root activity is moved to the background instead of being
      // finished. moveTaskToBack returns false for non-root activities.
      if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
          if (!moveTaskToBack(false)) {
              // For non-root activities, use the default implementation to finish them.
              super.invokeDefaultOnBackPressed()
          }
          return
      }

      // Use the default back button implementation on Android S
      super.invokeDefaultOnBackPressed()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so it takes effect before the window is created.
        setTheme(R.style.AppTheme)
        // Passing null discards saved state, so the system does not restore views or fragments
        // that React rebuilds itself.
        super.onCreate(null)
  }
}
