package com.velraro.ble.helper

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.os.Handler
import android.util.Log
import com.velraro.ble.bean.AutoBloodOxygenBean
import com.velraro.ble.bean.AutoBloodPressureBean
import com.velraro.ble.bean.AutoHRVBean
import com.velraro.ble.bean.AutoHeartBean
import com.velraro.ble.bean.AutoPressureBean
import com.velraro.ble.bean.BodyTemperatureBean
import com.velraro.ble.bean.DeviceInfoBean
import com.velraro.ble.bean.EcgBean
import com.velraro.ble.bean.SegmentStepBean
import com.velraro.ble.bean.SleepBean
import com.velraro.ble.bean.SportBean
import com.velraro.ble.bean.TotalStepBean
import com.velraro.ble.bean.UserBean
import com.velraro.ble.bean.WeatherBean
import com.velraro.ble.remote.BleApi
import com.velraro.ble.remote.BleCallBack
import log.LogConfig
import java.util.UUID

/**
 * Public commands are queued on commandHandler, and GATT callbacks are forwarded to mainHandler,
 * so each side runs one task at a time in posting order.
 */
class BleConnectHelper : BleApi {
    var intFlag: Boolean = false
    var countCallBack: BleCallBack<Int>? = null
    var countFlag: Boolean = false
    var replyCallBack: BleCallBack<String>? = null
    var replyFlag: Boolean = false
    var modeFlag: Boolean = false
    var bluetoothAdapter: BluetoothAdapter? = null
    var valueCallBack: BleCallBack<Int>? = null
    var bluetoothGatt: BluetoothGatt? = null
    var stringCallBack: BleCallBack<String>? = null
    var stringFlag: Boolean = false
    var stateFlag: Boolean = false
    var textCallBack: BleCallBack<String>? = null
    var textFlag: Boolean = false
    var deviceInfoCallBack: BleCallBack<DeviceInfoBean>? = null
    var deviceInfoFlag: Boolean = false
    var messageCallBack: BleCallBack<String>? = null
    var messageFlag: Boolean = false
    var intCallBack: BleCallBack<Int>? = null
    var mtu: Int = 0
    val timeout: Long
    /**
     * Both handlers must be assigned before any API call or GATT callback; touching them earlier
     * throws UninitializedPropertyAccessException.
     */
    lateinit var mainHandler: Handler
    lateinit var commandHandler: Handler

    override fun setSportCmd(type: Int, enable: Int) {
        // Posting returns at once; the command runs later on commandHandler, after any commands
        // queued before it.
        commandHandler.post {
            setSportCmd2(type, enable)
        }
    }

    override fun setSystemCmd(type: Int) {
        commandHandler.post {
            sendSystemCmd(type)
        }
    }

    override fun setTemperatureSystem(temperatureSystem: Int) {
        commandHandler.post {
            sendTemperatureSystem(temperatureSystem)
        }
    }

    override fun setUserInfo(userBean: UserBean) {
        commandHandler.post {
            setUserInfo2(userBean)
        }
    }

    override fun setWeather(weatherBean: WeatherBean) {
        commandHandler.post {
            sendWeather(weatherBean)
        }
    }

    override fun switchToBoot(bleCallBack: BleCallBack<Boolean>) {
        commandHandler.post {
            switchToBoot2(bleCallBack)
        }
    }

    override fun syncAutoBloodOxygenData(bleCallBack: BleCallBack<List<AutoBloodOxygenBean>>) {
        commandHandler.post {
            syncAutoBloodOxygenData2(bleCallBack)
        }
    }

    override fun syncAutoBloodPressureData(bleCallBack: BleCallBack<List<AutoBloodPressureBean>>) {
        commandHandler.post {
            syncAutoBloodPressureData2(bleCallBack)
        }
    }

    override fun syncAutoEcgData(bleCallBack: BleCallBack<List<EcgBean>>) {
        commandHandler.post {
            syncAutoEcgData2(bleCallBack)
        }
    }

    override fun syncAutoHRVData(bleCallBack: BleCallBack<List<AutoHRVBean>>) {
        commandHandler.post {
            syncAutoHRVData2(bleCallBack)
        }
    }

    override fun syncAutoHeartData(bleCallBack: BleCallBack<List<AutoHeartBean>>) {
        commandHandler.post {
            syncAutoHeartData2(bleCallBack)
        }
    }

    override fun syncAutoPressureData(bleCallBack: BleCallBack<List<AutoPressureBean>>) {
        commandHandler.post {
            syncAutoPressureData2(bleCallBack)
        }
    }

    override fun syncBodyTemperatureData(bleCallBack: BleCallBack<List<BodyTemperatureBean>>) {
        commandHandler.post {
            syncBodyTemperatureData2(bleCallBack)
        }
    }

    override fun syncSegmentStepData(bleCallBack: BleCallBack<List<SegmentStepBean>>) {
        commandHandler.post {
            syncSegmentStepData2(bleCallBack)
        }
    }

    override fun syncSleepData(bleCallBack: BleCallBack<List<SleepBean>>) {
        commandHandler.post {
            syncSleepData2(bleCallBack)
        }
    }

    override fun syncSportData(bleCallBack: BleCallBack<SportBean>) {
        commandHandler.post {
            syncSportData2(bleCallBack)
        }
    }

    override fun syncTotalStepData(bleCallBack: BleCallBack<List<TotalStepBean>>) {
        commandHandler.post {
            syncTotalStepData2(bleCallBack)
        }
    }

    override fun unbind() {
        commandHandler.post {
            unbind2()
        }
    }

    companion object

    //GATT服务回调
    inner class BleGattCallback : BluetoothGattCallback() {

        //通知数据回调
        override fun onCharacteristicChanged(gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic?) {
            super.onCharacteristicChanged(gatt, characteristic)
            // A null characteristic is dropped, so no notification is dispatched for it.
            characteristic?.let {
                val uuid = it.uuid
                //拷贝一份数据再切换线程处理
                val value = ByteArray(it.value.size)
                System.arraycopy(it.value, 0, value, 0, value.size)

                mainHandler.post {
                    dispatchNotification(uuid, value)
                }
            }
        }

        /**
         * 读取特征值回调
         */
        override fun onCharacteristicRead(gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic?, status: Int) {
            super.onCharacteristicRead(gatt, characteristic, status)
            //代表读取到了一些数据
            characteristic?.let {
                val uuid = it.uuid
                // Same snapshot as for notifications: the buffer is copied before the thread
                // switch so the handler sees this read's bytes.
                val b = ByteArray(it.value.size)
                System.arraycopy(it.value, 0, b, 0, b.size)
                mainHandler.post {
                    handleCharacteristicRead(status, uuid, b)
                }
            }
        }

        override fun onCharacteristicWrite(gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic?, status: Int) {
            super.onCharacteristicWrite(gatt, characteristic, status)
            // With a null characteristic no write result is delivered, so anything waiting on it
            // gets no answer here.
            if (characteristic != null) {
                val uuid = characteristic.uuid
                // The written value is copied for the same reason, so the handler gets the bytes
                // of this write and not of a later one.
                val b = ByteArray(characteristic.value.size)
                System.arraycopy(characteristic.value, 0, b, 0, b.size)
                mainHandler.post {
                    handleCharacteristicWrite(status, uuid, b)
                }
            }
        }

        /**
         * 连接状态改变回调
         */
        override fun onConnectionStateChange(gatt: BluetoothGatt?, status: Int, newState: Int) {
            super.onConnectionStateChange(gatt, status, newState)
            // Status and new state are forwarded as received; the gatt argument is not passed on.
            mainHandler.post {
                onConnectionStateChange2(status, newState)
            }
        }

        //MTU（最大传输单元）改变回调
        override fun onMtuChanged(gatt: BluetoothGatt?, mtu: Int, status: Int) {
            super.onMtuChanged(gatt, mtu, status)
            val msg = "onMtuChanged-->status=$status,mtu=$mtu"
            if (LogConfig.enabled) {
                Log.i("yy", msg)
            }
            if (status == BluetoothGatt.GATT_SUCCESS) {//如果设置成功
                // mtu keeps its previous value (0 initially) unless negotiation succeeds, and this
                // write happens on the callback thread, not on mainHandler.
                this@BleConnectHelper.mtu = mtu
                //延时1秒后再发现服务
                mainHandler.postDelayed({
                    val delayMsg = "onMtuChagned-->delay status=$status"
                    if (LogConfig.enabled) {
                        Log.i("yy", delayMsg)
                    }
                    // The link can drop during the one-second delay, so discovery is started only
                    // if still connected.
                    if (isConnected()) {
                        bluetoothGatt?.discoverServices()
                    }
                }, 1000)
            } else {
                // A failed MTU request ends the connection, so service discovery never starts on
                // that link.
                disConnection()
            }
        }

        /**
         * 发现服务回调
         */
        override fun onServicesDiscovered(gatt: BluetoothGatt?, status: Int) {
            super.onServicesDiscovered(gatt, status)
            val msg = "发现服务回调status=$status"
            if (LogConfig.enabled) {
                Log.i("yy", msg)
            }
            // The result is forwarded whatever the status, so handleServiceDiscoveryResult must
            // deal with failures itself.
            mainHandler.post {
                handleServiceDiscoveryResult(status)
            }
        }

        /**
         * 读取描述值
         */
        override fun onDescriptorRead(gatt: BluetoothGatt?, descriptor: BluetoothGattDescriptor?, status: Int) {
            super.onDescriptorRead(gatt, descriptor, status)
            // The descriptor may be null and is passed through unchanged.
            mainHandler.post {
                descriptorRead(status, descriptor)
            }
        }

        /**
         * 写入描述值
         */
        override fun onDescriptorWrite(gatt: BluetoothGatt?, descriptor: BluetoothGattDescriptor?, status: Int) {
            super.onDescriptorWrite(gatt, descriptor, status)
            mainHandler.post {
                descriptorWrite(status, descriptor)
            }
        }
    }

}
