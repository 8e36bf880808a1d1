/*
 * Bridges a Bluetooth wearable to React Native. JS calls the @ReactMethod functions, which forward
 * commands to the shared BleConnectHelper. The helper's callbacks wrap device data in small
 * classes, serialize them with Gson and emit them as JSON strings through RCTDeviceEventEmitter.
 * syncAutoData must run first, because it registers every listener that produces the onMeasure*,
 * onSync*, onUpdate*, onGetAutoConfig and onBatteryChange events. Manual measurements follow a
 * start, measuring, stop sequence keyed by a numeric type code, and the results flow back through
 * the single handle-test listener. A broadcast receiver, registered in init and removed on
 * teardown, reports adapter changes as onBluetoothChangeState, and every React method does nothing
 * when isBleConnected is false.
 */
package com.ni.TongLe

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.google.gson.Gson
import com.velraro.ble.BleApplication
import com.velraro.ble.bean.AutoBloodOxygenBean
import com.velraro.ble.bean.AutoBloodPressureBean
import com.velraro.ble.bean.AutoHRVBean
import com.velraro.ble.bean.AutoHeartBean
import com.velraro.ble.bean.AutoPressureBean
import com.velraro.ble.bean.AutoTestConfig
import com.velraro.ble.bean.BodyTemperatureBean
import com.velraro.ble.bean.HandleTestResultBean
import com.velraro.ble.bean.SegmentStepBean
import com.velraro.ble.bean.SleepBean
import com.velraro.ble.bean.SportCmdResponse
import com.velraro.ble.bean.TotalStepBean
import com.velraro.ble.bean.UserBean
import com.velraro.ble.helper.BleConnectHelper
import com.velraro.ble.remote.BleCallBack

class BleMeasuringModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
  /**
   * Set once in init from the application-wide helper. It is declared nullable, so every later !!
   * call depends on init having succeeded.
   */
  private var bleConnectHelper: BleConnectHelper? = null
  /**
   * heartList, oxygenList, bloodPressureList, bodyTempList, pressureList, HRVList and stepList
   * collect every reading passed to the matching sync callback. They keep growing across callbacks
   * until syncAllData replaces each field with a new empty list, and callbacks read the property
   * at call time, so later readings go into the new list.
   */
  var heartList = ArrayList<HeartClass>()
  var oxygenList = ArrayList<OxygenClass>()
  var bloodPressureList = ArrayList<BloodPressureClass>()
  var bodyTempList = ArrayList<TempClass>()
  var pressureList = ArrayList<PressureClass>()
  var stepList = ArrayList<StepClass>()
  var sleepList = ArrayList<SleepClass>()
  var HRVList = ArrayList<HRVClass>()
  
  /**
   * JS looks the module up in NativeModules under this name, so it must match the JS side.
   */
  override fun getName(): String {
    return "BleMeasuringModule"
  }

  /**
   * Any adapter state other than STATE_ON reports false, including the turning-on and turning-off
   * transitions. Switching the adapter off therefore sends false twice, and switching it on sends
   * false and then true.
   */
  private val bluetoothReceiver = object : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
      if (BluetoothAdapter.ACTION_STATE_CHANGED == intent.action) {
        // ERROR is used when the extra is missing; it falls into the else branch and reports
        // false.
        val state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)
        when (state) {
          // The payload is the JSON text of DataClass, for example {"isOn":true}, not a map, so JS
          // has to parse it.
          BluetoothAdapter.STATE_ON -> sendEventToReactNative("onBluetoothChangeState", Gson().toJson(DataClass(true)))
          else -> sendEventToReactNative("onBluetoothChangeState", Gson().toJson(DataClass(false)))
        }
      }
    }
  }

  init {
    // The !! throws in the constructor if the application has not created the helper yet, so this
    // module cannot be built before that helper exists.
    bleConnectHelper = BleApplication.bleConnectHelper!!
    val filter = IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
    // Must be matched by the unregister call in onCatalystInstanceDestroy on the same application
    // context.
    reactContext.registerReceiver(bluetoothReceiver, filter)
  }

  override fun onCatalystInstanceDestroy() {
    super.onCatalystInstanceDestroy()
    // Android throws IllegalArgumentException when unregistering a receiver that is not
    // registered, so this must run at most once per module instance.
    reactApplicationContext.unregisterReceiver(bluetoothReceiver)
  }

  /**
   * Every event carries a String, so each payload reaches JS as JSON text rather than as a
   * structured map.
   */
  private fun sendEventToReactNative(eventName: String, data: String) {
    reactApplicationContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
      .emit(eventName, data)
  }

  /**
   * Evaluated on every read, so each guarded block below tests the connection again at that
   * moment.
   */
  val isBleConnected: Boolean
    get() = bleConnectHelper!!.isConnected()

  /**
   * Registers all device listeners in one call. Each block rechecks the connection, so if the link
   * drops partway, the remaining listeners are skipped. The method returns nothing, and data
   * reaches JS only when the helper invokes the callbacks.
   */
  @ReactMethod
  fun syncAutoData() {
    if(isBleConnected){
      bleConnectHelper!!.listenHandleTestResult(object : BleCallBack<HandleTestResultBean> {
        override fun result(t: HandleTestResultBean) {
          Log.d("dataMessure", Gson().toJson(t))
          // The type codes match the first argument of setHandleTest and getHandleTestResult in
          // the start, measuring and stop methods: 0 heart rate, 1 oxygen, 2 blood pressure, 3
          // body temperature, 4 ambient temperature, 5 HRV, 6 pressure. status is passed on as
          // result.
          if (t.type == 0) {
            val data = HeartMeasureClass(t.data, t.timestamp.toInt(), t.status)
            sendEventToReactNative("onMeasureHeartRate", Gson().toJson(data))
          }
          if (t.type == 1) {
            val data = OxygenMeasureClass(t.data, t.timestamp.toInt(), t.status)
            sendEventToReactNative("onMeasureOxygen", Gson().toJson(data))
          }
          if (t.type == 2) {
            // extData becomes the low value and data the high value, following the parameter order
            // of BloodPressureMeasureClass.
            val data = BloodPressureMeasureClass(t.extData, t.data, t.timestamp.toInt(), t.status)
            sendEventToReactNative("onMeasureBloodPressure", Gson().toJson(data))
          }
          // (value - 32) * 5 / 9, scaled by ten
          if (t.type == 3 && t.extData > 0) {
            // extData is an Int, so the arithmetic is integer and truncates before toFloat:
            // extData 100 gives 68 * 50 = 3400, and 3400 / 9 = 377, sent as 377.0. A zero or
            // negative extData sends no event.
            val data = TempMeasureClass(((t.extData - 32) * 50/9).toFloat(), t.timestamp.toInt(), t.status)
            sendEventToReactNative("onMeasureBodyTemp", Gson().toJson(data))
          }
          if (t.type == 4 && t.extData > 0) {
            // Uses the same conversion as body temperature but emits under onMeasureAmbientTemp.
            val data = TempMeasureClass(((t.extData - 32) * 50/9).toFloat(), t.timestamp.toInt(), t.status)
            sendEventToReactNative("onMeasureAmbientTemp", Gson().toJson(data))
          }
          if (t.type == 5) {
            val data = HRVMeasureClass(t.data, t.timestamp.toInt(), t.status)
            sendEventToReactNative("onMeasureHRV", Gson().toJson(data))
          }
          if (t.type == 6) {
            val data = PressureMeasureClass(t.data, t.timestamp.toInt(), t.status)
            sendEventToReactNative("onMeasurePressure", Gson().toJson(data))
          }
        }
      })
    }

    if(isBleConnected){
      // Copies each AutoTestConfig into AutoTestConfigClass field by field and emits the whole
      // list as one array; an empty input emits "[]".
      bleConnectHelper!!.listenAutoTestConfig(object : BleCallBack<List<AutoTestConfig>> {
        override fun result(t: List<AutoTestConfig>) {
          Log.d("autoConnfig", Gson().toJson(t))
          val data = ArrayList<AutoTestConfigClass>()
          for (autoConnfig in t) {
            data.add(AutoTestConfigClass(autoConnfig.enable, autoConnfig.interval, autoConnfig.type))
          }
          sendEventToReactNative("onGetAutoConfig", Gson().toJson(data))
        }
      })
    }

    if(isBleConnected){
      Log.d("onSyncHeartRate", "listener heart rate")
      // Each batch is emitted as its own array and is also appended to heartList. Oxygen, blood
      // pressure, HRV, pressure and body temperature follow the same pattern, and every timestamp
      // is narrowed with toInt().
      bleConnectHelper!!.syncAutoHeartData(object : BleCallBack<List<AutoHeartBean>> {
        override fun result(t: List<AutoHeartBean>) {
          val data = ArrayList<HeartClass>()
          for (heart in t) {
            val rate = HeartClass(heart.heartRate, heart.time.toInt())
            data.add(rate)
            heartList.add(rate)
          }
          sendEventToReactNative("onSyncHeartRate", Gson().toJson(data))
        }
      })
    }

    if(isBleConnected){
      bleConnectHelper!!.syncAutoBloodOxygenData(object : BleCallBack<List<AutoBloodOxygenBean>> {
        override fun result(t: List<AutoBloodOxygenBean>) {
          val data = ArrayList<OxygenClass>()
          for (oxygen in t) {
            val rate = OxygenClass(oxygen.bloodOxygen, oxygen.time.toInt())
            data.add(rate)
            oxygenList.add(rate)
          }
          sendEventToReactNative("onSyncOxygen", Gson().toJson(data))
        }
      })
    }

    if(isBleConnected){
      bleConnectHelper!!.syncAutoBloodPressureData(object : BleCallBack<List<AutoBloodPressureBean>> {
        override fun result(t: List<AutoBloodPressureBean>) {
          val data = ArrayList<BloodPressureClass>()
          for (bloodPressure in t) {
            val rate = BloodPressureClass(bloodPressure.lowBloodPressure, bloodPressure.highBloodPressure, bloodPressure.time.toInt())
            data.add(rate)
            bloodPressureList.add(rate)
          }
          sendEventToReactNative("onSyncBloodPressure", Gson().toJson(data))
        }
      })
    }

    if(isBleConnected){
      bleConnectHelper!!.syncAutoHRVData(object : BleCallBack<List<AutoHRVBean>> {
        override fun result(t: List<AutoHRVBean>) {
          val data = ArrayList<HRVClass>()
          for (p in t) {
            val hrv = HRVClass(p.hrv, p.time.toInt())
            data.add(hrv)
            HRVList.add(hrv)
          }
          sendEventToReactNative("onSyncHRV", Gson().toJson(data))
        }
      })
    }

    if(isBleConnected){
      bleConnectHelper!!.syncAutoPressureData(object : BleCallBack<List<AutoPressureBean>> {
        override fun result(t: List<AutoPressureBean>) {
          val data = ArrayList<PressureClass>()
          for (p in t) {
            val pressure = PressureClass(p.pressure, p.time.toInt())
            data.add(pressure)
            pressureList.add(pressure)
          }
          sendEventToReactNative("onSyncPressure", Gson().toJson(data))
        }
      })
    }

    if(isBleConnected){
      bleConnectHelper!!.syncBodyTemperatureData(object : BleCallBack<List<BodyTemperatureBean>> {
        override fun result(t: List<BodyTemperatureBean>) {
          val data = ArrayList<TempClass>()
          for (temp in t) {
            val newTemp = TempClass(temp.temperature, temp.time.toInt())
            data.add(newTemp)
            bodyTempList.add(newTemp)
          }
          sendEventToReactNative("onSyncBodyTemp", Gson().toJson(data))
        }
      })
    }

    if(isBleConnected){
      // Unlike the other sync callbacks, total steps are emitted as one event per item, each a
      // single object, so an empty list sends nothing.
      bleConnectHelper!!.syncTotalStepData(object : BleCallBack<List<TotalStepBean>> {
        override fun result(t: List<TotalStepBean>) {
          for (totalStep in t) {
            val stepClass = StepClass(totalStep.distance, totalStep.calories, totalStep.step, totalStep.date.toInt())
            stepList.add(stepClass)
            sendEventToReactNative("onUpdateStep", Gson().toJson(stepClass))
          }
        }
      })
    }

    if(isBleConnected){
      // Segments are emitted as one array but are not kept in any list. The log call inside the
      // loop prints the whole input list once per item.
      bleConnectHelper!!.syncSegmentStepData(object : BleCallBack<List<SegmentStepBean>> {
        override fun result(t: List<SegmentStepBean>) {
          val data = ArrayList<StepSegmentClass>()
          for (segmentStep in t) {
            Log.d("onUpdateSegmentStep", Gson().toJson(t))
            data.add(StepSegmentClass(segmentStep.startTime.toInt(), segmentStep.calories, segmentStep.step, segmentStep.endTime.toInt()))
          }
          Log.d("onUpdateSegmentStep all", Gson().toJson(data))
          sendEventToReactNative("onUpdateSegmentStep", Gson().toJson(data))
        }
      })
    }

    if(isBleConnected){
      bleConnectHelper!!.listenSportCmd(object : BleCallBack<SportCmdResponse> {
        override fun result(t: SportCmdResponse) {
          val sportData = SportClass(t.sportType, t.step, t.heart, t.bodyTemperature, t.timestamp.toInt(), t.action)
          sendEventToReactNative("onUpdateSport", Gson().toJson(sportData))
        }
      })
    }

    if(isBleConnected){
      // Sleep beans are serialized as received, so JS gets SleepBean's own field names rather than
      // SleepClass's.
      bleConnectHelper!!.syncSleepData(object : BleCallBack<List<SleepBean>> {
        override fun result(t: List<SleepBean>) {
          sendEventToReactNative("onUpdateSleep", Gson().toJson(t))
        }
      })
    }

    if(isBleConnected){
      bleConnectHelper!!.listenBatteryLevel(object : BleCallBack<Int> {
        override fun result(t: Int) {
          // An Int serializes to a bare number string, such as "85".
          sendEventToReactNative("onBatteryChange", Gson().toJson(t))
        }
      })
    }

  }

  /**
   * callback is invoked with no arguments before the lists are replaced, so it only signals that
   * the device was connected. When disconnected it is never called, and JS gets no reply. The
   * fields get new lists rather than being cleared, so any reference taken earlier still holds the
   * old data.
   */
  @ReactMethod
  fun syncAllData(callback: Callback) {
    if(isBleConnected){
      callback.invoke()
      heartList = ArrayList()
      oxygenList = ArrayList()
      bloodPressureList = ArrayList()
      bodyTempList = ArrayList()
      pressureList = ArrayList()
      stepList = ArrayList()
      sleepList = ArrayList()
      HRVList = ArrayList()
    }
  }

  @ReactMethod
  fun getAutoMeasureConfigType(){
    if(isBleConnected){
      // Sends a fixed configuration through the same setter that setAutoMeasureConfig uses. In
      // this module only the listener registered by syncAutoData emits onGetAutoConfig.
      val autoConfig = AutoTestConfig(143,0, 0)
      bleConnectHelper!!.setAutoTestConfig(autoConfig)
    }
  }

  @ReactMethod
  fun setUserInfo(sex: Int, height: Int, weight: Int, year: Int, month: Int, day: Int){
    if(isBleConnected){
      val userConfig = UserBean(sex, height, weight, year, month, day)
      bleConnectHelper!!.setUserInfo(userConfig)
    }
  }

  /**
   * Forwards type and action to setSportCmd. Sport updates from the device are emitted as
   * onUpdateSport, and only by the listener registered in syncAutoData.
   */
  @ReactMethod
  fun setDeviceSportType(type: Int, action: Int, time: Int){
    if(isBleConnected){
      bleConnectHelper!!.setSportCmd(type, action)
    }
  }

  @ReactMethod
  fun setAutoMeasureConfig(type: Int, isOpen: Int, interval: Int){
    if(isBleConnected){
      // The arguments go to AutoTestConfig in the order type, isOpen, interval.
      // AutoTestConfigClass is built in a different order (enable, interval, type), so neither
      // should be reordered to match the other.
      val autoConfig = AutoTestConfig(type, isOpen, interval)
      bleConnectHelper!!.setAutoTestConfig(autoConfig)
    }
  }

  /**
   * Sends upload command 1; getStepLastData sends 2. Nothing is returned here, so JS depends on
   * the events from the listeners registered by syncAutoData.
   */
  @ReactMethod
  fun getSleepLastData(){
    if(isBleConnected){
      bleConnectHelper!!.notifyFirmwareUploadDataCmd(1)
    }
  }

  @ReactMethod
  fun getStepLastData(){
    if(isBleConnected){
      bleConnectHelper!!.notifyFirmwareUploadDataCmd(2)
    }
  }

  /**
   * Each manual measurement runs start (setHandleTest with 1), then measuring
   * (getHandleTestResult), then stop (setHandleTest with 0), all with the same type code. The
   * value is not returned here; it arrives as an onMeasure event from the handle-test listener, so
   * syncAutoData must already have run.
   */
  @ReactMethod
  fun startHeartRate(){
    if(isBleConnected){
      bleConnectHelper!!.setHandleTest(0,1)
    }
  }

  /**
   * Requests the current heart-rate result, type 0; it reaches JS as onMeasureHeartRate.
   */
  @ReactMethod
  fun measuringHeartRate(){
    if(isBleConnected){
      bleConnectHelper!!.getHandleTestResult(0)
    }
  }

  @ReactMethod
  fun stopHeartRate(){
    if(isBleConnected){
      bleConnectHelper!!.setHandleTest(0,0)
    }
  }

  /**
   * Oxygen uses type 1 for start, measuring and stop, and reports through onMeasureOxygen.
   */
  @ReactMethod
  fun startOxygen(){
    if(isBleConnected){
      bleConnectHelper!!.setHandleTest(1,1)
    }
  }
  @ReactMethod
  fun measuringOxygen(){
    if(isBleConnected){
      bleConnectHelper!!.getHandleTestResult(1)
    }
  }

  @ReactMethod
  fun stopOxygen(){
    if(isBleConnected){
      bleConnectHelper!!.setHandleTest(1,0)
    }
  }

  /**
   * Body temperature uses type 3; results with extData of zero or less produce no event.
   */
  @ReactMethod
  fun startBodyTemp(){
    if(isBleConnected){
      bleConnectHelper!!.setHandleTest(3,1)
    }
  }
  @ReactMethod
  fun measuringBodyTemp(){
    if(isBleConnected){
      bleConnectHelper!!.getHandleTestResult(3)
    }
  }

  @ReactMethod
  fun stopBodyTemp(){
    if(isBleConnected){
      bleConnectHelper!!.setHandleTest(3,0)
    }
  }

  /**
   * Ambient temperature uses type 4 and is reported through onMeasureAmbientTemp.
   */
  @ReactMethod
  fun startAmbientTemp(){
    if(isBleConnected){
      bleConnectHelper!!.setHandleTest(4,1)
    }
  }
  @ReactMethod
  fun measuringAmbientTemp(){
    if(isBleConnected){
      bleConnectHelper!!.getHandleTestResult(4)
    }
  }

  @ReactMethod
  fun stopAmbientTemp(){
    if(isBleConnected){
      bleConnectHelper!!.setHandleTest(4,0)
    }
  }

  /**
   * Pressure uses type 6 and is reported through onMeasurePressure.
   */
  @ReactMethod
  fun startPressure(){
    if(isBleConnected){
      bleConnectHelper!!.setHandleTest(6,1)
    }
  }
  @ReactMethod
  fun measuringPressure(){
    if(isBleConnected){
      bleConnectHelper!!.getHandleTestResult(6)
    }
  }

  @ReactMethod
  fun stopPressure(){
    if(isBleConnected){
      bleConnectHelper!!.setHandleTest(6,0)
    }
  }

  /**
   * Blood pressure uses type 2 and is reported through onMeasureBloodPressure.
   */
  @ReactMethod
  fun startBloodPressure(){
    if(isBleConnected){
      bleConnectHelper!!.setHandleTest(2,1)
    }
  }
  @ReactMethod
  fun measuringBloodPressure(){
    if(isBleConnected){
      bleConnectHelper!!.getHandleTestResult(2)
    }
  }

  @ReactMethod
  fun stopBloodPressure(){
    if(isBleConnected){
      bleConnectHelper!!.setHandleTest(2,0)
    }
  }

  /**
   * HRV uses type 5 and is reported through onMeasureHRV.
   */
  @ReactMethod
  fun startHRV(){
    if(isBleConnected){
      bleConnectHelper!!.setHandleTest(5,1)
    }
  }
  @ReactMethod
  fun stopHRV(){
    if(isBleConnected){
      bleConnectHelper!!.setHandleTest(5,0)
    }
  }

  @ReactMethod
  fun measuringHRV(){
    if(isBleConnected){
      bleConnectHelper!!.getHandleTestResult(5)
    }
  }


  /**
   * Gson uses these property names as the JSON keys JS reads, so renaming a property changes the
   * event payload.
   */
  class HeartClass(var heartRate:Int, var time:Int)
  class OxygenClass(var oxygen:Int, var time:Int)
  class BloodPressureClass(var lowBloodPressure:Int, var highBloodPressure:Int, var time:Int)
  class TempClass(var temperature:Float, var time:Int)
  class PressureClass(var value:Int, var time:Int)
  class StepClass(var distance:Int, var calories:Int, var step:Int, var date:Int)

  /**
   * detailList serializes as a nested JSON array of SleepDetailClass objects inside each sleep
   * object.
   */
  class SleepClass(
    var wakeupTimes:Int,
    var lightSleepTimes:Int,
    var deepSleepTimes:Int,
    var totalTimes:Int,
    var endSleepMin:Int,
    var endSleepHour:Int,
    var startSleepMin:Int,
    var startSleepHour:Int,
    var statisticTime:Int,
    var detailList:ArrayList<SleepDetailClass>
  ){}
  class HRVClass(var value:Int, var time:Int)
  /**
   * The measure variants add result, which carries the status the device reported for a manual
   * test.
   */
  class HeartMeasureClass(var heartRate:Int, var time:Int, var result:Int)
  class OxygenMeasureClass(var oxygen:Int, var time:Int, var result:Int)
  class BloodPressureMeasureClass(var lowBloodPressure:Int, var highBloodPressure:Int, var time:Int, var result:Int)
  class TempMeasureClass(var temperature:Float, var time:Int, var result:Int)
  class HRVMeasureClass(var value:Int, var time:Int, var result:Int)
  class PressureMeasureClass(var value:Int, var time:Int, var result:Int)
  class StepSegmentClass(var startTime:Int, var calories:Int, var step:Int, var endTime:Int)
  class SportClass(var type:Int, var step:Int, var heartRate:Int, var bodyTemperature:Int, var time:Int, var action:Int)
  /**
   * Serializes to {"isOn":true} or {"isOn":false}.
   */
  class DataClass(var isOn: Boolean)
  // The field names of this class set the JSON keys enable, interval and type that
  // JS reads.
  class AutoTestConfigClass(var enable: Int, var interval: Int, var type: Int)
  class SleepDetailClass(
    var sleepType:Int,
    var startTime:Int,
    var endTime:Int)
  /**
   * Holds one reading of each metric. Gson would nest each reading as an object under its property
   * name.
   */
  class DataRingClass(
    var heart: HeartClass,
    var oxygen: OxygenClass,
    var hrv: HRVClass,
    var pressure: PressureClass,
    var bloodPressure: BloodPressureClass,
    var bodyTemperature: TempClass,
    var step: StepClass,
    var sleep: SleepClass,
  ){}
}
