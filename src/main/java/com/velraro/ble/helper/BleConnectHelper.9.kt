package com.velraro.ble.helper

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.content.Context
import android.os.Handler
import android.util.Log
import android.widget.Toast
import com.velraro.ble.bean.AutoTestConfig
import com.velraro.ble.bean.ClockReminderBean
import com.velraro.ble.bean.DrinkWaterReminderBean
import com.velraro.ble.bean.HandScreenBean
import com.velraro.ble.bean.NotDisturbBean
import com.velraro.ble.bean.ThirdAppNotificationBean
import com.velraro.ble.bean.UserBean
import com.velraro.ble.remote.BleApi
import com.velraro.ble.remote.BleCallBack
import gatt.GattInfo
import util.ByteUtils
import util.LogConfig
import util.StringTruncator
import util.ToastHolder

/**
 * Each setter below runs on a new thread. It clears its own ack flag, writes once and resends the
 * same bytes every commandDelayMs until that flag is set or the connection is gone. There is no
 * retry limit while connected.
 */
class BleConnectHelper : BleApi {
    val commandTimeout: Long

    val commandDelayMs: Long
    val connectInterval: Long

    var context: Context
    var bluetoothGatt: BluetoothGatt? = null

    var mtu = 0

    var ackReceived = false

    var ackReceived2 = false

    var ackPending = false

    var autoTestAck = false

    var autoTestConfigDone = false

    var autoTestConfigDone2 = false

    var bloodOxygenRetryCount = 0

    var clockReminderAck = false

    var drinkWaterReminderAck = false

    var notDisturbAck = false

    var handScreenAck = false

    var handleTestAck = false

    var userCallBack: BleCallBack<UserBean>? = null

    var gattCallback: BleGattCallback? = null

    var integerCallBack: BleCallBack<Int>? = null

    var bluetoothAdapter: BluetoothAdapter? = null

    var callbackHandler: Handler

    fun handleServiceDiscoveryResult(status: Int) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // Listeners are notified on callbackHandler's thread, not on the thread that reported
            // discovery.
            callbackHandler.post(Runnable { notifyServicesDiscovered(this) })
        } else {
            // replace any toast that is still showing
            ToastHolder.toast?.cancel()
            ToastHolder.toast = Toast.makeText(context, "发现服务失败", Toast.LENGTH_SHORT)
            ToastHolder.toast?.show()
        }
    }


    /**
     * Runs on its own thread because it blocks in sleeps for every packet. Packets always go to
     * TIME_SYNC_CHARACTERISTIC with command 22.
     */
    override fun pushThirdAppNotification(thirdAppNotificationBean: ThirdAppNotificationBean) {
        Thread(Runnable {
            // Reset before the first packet. Packet indexes start at 1, so no index matches until
            // a new acknowledgement arrives, and a value left by an earlier push cannot end the
            // first packet's wait.
            bloodOxygenRetryCount = 0
            // data bytes that fit into one packet after the headers
            val mtu2 = this.mtu - 3 - 5
            val bytes = byteArrayOf(2)
            var msg: String
            val result = StringTruncator.truncate(thirdAppNotificationBean.sendUser, 18)
            // A blank sender drops the "sender:" prefix, so the message is the content alone. The
            // 150 limit is checked against the content's byte count, not its character count.
            if (!result.isBlank()) {
                msg =
                    if (thirdAppNotificationBean.content.toByteArray().size > 150) result + ":" + StringTruncator.truncate(
                        thirdAppNotificationBean.content,
                        150
                    ) + "..." else result + ":" + thirdAppNotificationBean.content
            } else if (thirdAppNotificationBean.content.toByteArray().size > 150) {
                msg =
                    StringTruncator.truncate(thirdAppNotificationBean.content, 150) + "..."
            } else {
                msg = thirdAppNotificationBean.content
            }
            // 19 bytes: the app index followed by 18 zero bytes. All 19 are copied to offset 5.
            val bytes2 = byteArrayOf(
                thirdAppNotificationBean.appIndex.toByte(),
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0
            )
            val bytes3 = ByteUtils.toBytes(thirdAppNotificationBean.time, 4)
            val bytes4 = msg.toByteArray()
            // type byte, time, app index block and message, followed by one zero byte
            val totalLength = bytes4.size + 1 + 24
            val bytes5 = ByteArray(totalLength)
            System.arraycopy(bytes, 0, bytes5, 0, 1)
            System.arraycopy(bytes3, 0, bytes5, 1, bytes3.size)
            System.arraycopy(bytes2, 0, bytes5, 5, 19)
            System.arraycopy(bytes4, 0, bytes5, 24, bytes4.size)
            // Ceiling division. With mtu2 = 15 and a 10-byte message, totalLength is 35, giving 3
            // packets with chunks of 15, 15 and 5 bytes.
            val size = if (totalLength % mtu2 == 0) totalLength / mtu2 else totalLength / mtu2 + 1
            for (i2 in 1..size) {
                val bytes6 = byteArrayOf(22)
                val countBytes = ByteUtils.toBytes(size, 2)
                val indexBytes = ByteUtils.toBytes(i2, 2)
                // Only the last packet can be shorter. In the example it takes 35 - 2 * 15 = 5
                // bytes.
                val length2 = if (i2 == size) totalLength - (i2 - 1) * mtu2 else mtu2
                // packet: command, packet count, packet index, data chunk
                val merge = ByteArray(countBytes.size + 1 + indexBytes.size + length2)
                System.arraycopy(bytes6, 0, merge, 0, 1)
                System.arraycopy(countBytes, 0, merge, 1, countBytes.size)
                System.arraycopy(indexBytes, 0, merge, countBytes.size + 1, indexBytes.size)
                System.arraycopy(
                    bytes5,
                    (i2 - 1) * mtu2,
                    merge,
                    countBytes.size + 1 + indexBytes.size,
                    length2
                )
                if (LogConfig.debug) {
                    Log.i("yy", "index=$i2")
                }

                // The first send of each packet is unconditional. Resends only happen in the loop
                // below.
                writeCharacteristic(GattInfo.SERVICE_UUID, GattInfo.TIME_SYNC_CHARACTERISTIC, merge)

                Thread.sleep(10)
                // resend until the device acknowledges this packet index
                while (i2 != bloodOxygenRetryCount && isConnected() && bluetoothGatt != null) {
                    if (LogConfig.debug) {
                        Log.i(
                            "yy",
                            "index=" + i2 + ",pushThirdAppNotificationIndex=" + bloodOxygenRetryCount
                        )
                    }

                    Thread.sleep(this.commandTimeout)

                    writeCharacteristic(GattInfo.SERVICE_UUID, GattInfo.TIME_SYNC_CHARACTERISTIC, merge)

                    Thread.sleep(10)
                }
                // Fixed gap after every packet, including the last, even when the acknowledgement
                // came at once.
                Thread.sleep(commandTimeout)
            }
        }).start()
    }

    override fun setAutoTestConfig(autoTestConfig: AutoTestConfig) {
        Thread(Runnable {
            // Cleared before the first write so that an acknowledgement from an earlier call
            // cannot end this call's resend loop. The other setters do the same with their own
            // flags.
            this.autoTestAck = false
            var autoTestType = autoTestConfig.type
            var autoTestStatus = autoTestConfig.enable
            var interval = autoTestConfig.interval
            // Interval is sent as 2 bytes after the type and enable bytes, making a 5-byte packet
            // with command 29.
            val intervalBytes = ByteUtils.toBytes(interval, 2)
            if (LogConfig.debug) {
                Log.i("yy", "setAutoTestConfig-->start autoTestConfig=" + autoTestConfig)
            }

            writeCharacteristic(
                GattInfo.SERVICE_UUID, GattInfo.SEDENTARY_MEASUREMENT_CHARACTERISTIC, byteArrayOf(
                    29, autoTestType.toByte(), autoTestStatus.toByte(),
                    intervalBytes[0], intervalBytes[1]
                )
            )

            Thread.sleep(this.commandDelayMs)
            while (!autoTestAck && isConnected() && bluetoothGatt != null) {

                writeCharacteristic(
                    GattInfo.SERVICE_UUID, GattInfo.SEDENTARY_MEASUREMENT_CHARACTERISTIC, byteArrayOf(
                        29, autoTestType.toByte(), autoTestStatus.toByte(),
                        intervalBytes[0], intervalBytes[1]
                    )
                )

                Thread.sleep(this.commandDelayMs)
            }
            if (LogConfig.debug) {
                Log.i("yy", "setAutoTestConfig-->end autoTestConfig=" + autoTestConfig)
            }
        }).start()
    }




    override fun setClockReminder(clockReminderBean: ClockReminderBean) {
        Thread(Runnable {
            this.clockReminderAck = false
            // one-time flag in the top bit, then one bit per weekday
            var loop = (clockReminderBean.oneTimeEnable shl 7 and 0xff) or
                    (clockReminderBean.day1Enable shl 6 and 0xff) or
                    (clockReminderBean.day2Enable shl 5 and 0xff) or
                    (clockReminderBean.day3Enable shl 4 and 0xff) or
                    (clockReminderBean.day4Enable shl 3 and 0xff) or
                    (clockReminderBean.day5Enable shl 2 and 0xff) or
                    (clockReminderBean.day6Enable shl 1 and 0xff) or
                    (clockReminderBean.day7Enable and 0xff)



            if (LogConfig.debug) {
                Log.i("yy", "setClockReminder start")
            }

            // 9-byte packet with command 14. The last three bytes are always zero.
            writeCharacteristic(
                GattInfo.SERVICE_UUID, GattInfo.SEDENTARY_MEASUREMENT_CHARACTERISTIC, byteArrayOf(
                    14,
                    clockReminderBean.id.toByte(),
                    clockReminderBean.enable.toByte(),
                    clockReminderBean.hour.toByte(),
                    clockReminderBean.min.toByte(),
                    loop.toByte(),
                    0,
                    0,
                    0
                )
            )

            Thread.sleep(this.commandDelayMs)
            while (!clockReminderAck && isConnected() && bluetoothGatt != null) {

                writeCharacteristic(
                    GattInfo.SERVICE_UUID, GattInfo.SEDENTARY_MEASUREMENT_CHARACTERISTIC, byteArrayOf(
                        14,
                        clockReminderBean.id.toByte(),
                        clockReminderBean.enable.toByte(),
                        clockReminderBean.hour.toByte(),
                        clockReminderBean.min.toByte(),
                        loop.toByte(),
                        0,
                        0,
                        0
                    )
                )

                Thread.sleep(this.commandDelayMs)
            }

            if (LogConfig.debug) {
                Log.i("yy", "setClockReminder end")
            }
        }).start()
    }

    override fun setDrinkWaterReminder(drinkWaterReminderBean: DrinkWaterReminderBean) {
        Thread(Runnable {
            this.drinkWaterReminderAck = false
            if (LogConfig.debug) {
                Log.i("yy", "setDrinkWaterReminder start")
            }

            // 11-byte packet with command 13. toByte keeps only the low 8 bits, so each field must
            // be within 0..255 to arrive intact.
            writeCharacteristic(
                GattInfo.SERVICE_UUID, GattInfo.SEDENTARY_MEASUREMENT_CHARACTERISTIC, byteArrayOf(
                    13,
                    drinkWaterReminderBean.enable.toByte(),
                    drinkWaterReminderBean.startHour.toByte(),
                    drinkWaterReminderBean.startMin.toByte(),
                    drinkWaterReminderBean.endHour.toByte(),
                    drinkWaterReminderBean.endMin.toByte(),
                    drinkWaterReminderBean.interval.toByte(),
                    drinkWaterReminderBean.notDisturbStartHour.toByte(),
                    drinkWaterReminderBean.notDisturbStartMin.toByte(),
                    drinkWaterReminderBean.notDisturbEndHour.toByte(),
                    drinkWaterReminderBean.notDisturbEndMin.toByte()
                )
            )

            Thread.sleep(this.commandDelayMs)
            while (!drinkWaterReminderAck && isConnected() && bluetoothGatt != null) {

                writeCharacteristic(
                    GattInfo.SERVICE_UUID, GattInfo.SEDENTARY_MEASUREMENT_CHARACTERISTIC, byteArrayOf(
                        13,
                        drinkWaterReminderBean.enable.toByte(),
                        drinkWaterReminderBean.startHour.toByte(),
                        drinkWaterReminderBean.startMin.toByte(),
                        drinkWaterReminderBean.endHour.toByte(),
                        drinkWaterReminderBean.endMin.toByte(),
                        drinkWaterReminderBean.interval.toByte(),
                        drinkWaterReminderBean.notDisturbStartHour.toByte(),
                        drinkWaterReminderBean.notDisturbStartMin.toByte(),
                        drinkWaterReminderBean.notDisturbEndHour.toByte(),
                        drinkWaterReminderBean.notDisturbEndMin.toByte()
                    )
                )

                Thread.sleep(this.commandDelayMs)
            }

            if (LogConfig.debug) {
                Log.i("yy", "setDrinkWaterReminder end")
            }
        }).start()
    }

    override fun setHandScreenConfig(handScreenBean: HandScreenBean) {
        Thread(Runnable {
            this.handScreenAck = false
            if (LogConfig.debug) {
                Log.i("yy", "setHandScreenConfig start")
            }

            // 6-byte packet with command 19: enable, start hour/min, end hour/min.
            writeCharacteristic(
                GattInfo.SERVICE_UUID, GattInfo.SEDENTARY_MEASUREMENT_CHARACTERISTIC, byteArrayOf(
                    19,
                    handScreenBean.enable.toByte(),
                    handScreenBean.startHour.toByte(),
                    handScreenBean.startMin.toByte(),
                    handScreenBean.endHour.toByte(),
                    handScreenBean.endMin.toByte(),
                )
            )

            Thread.sleep(this.commandDelayMs)
            while (!handScreenAck && isConnected() && bluetoothGatt != null) {

                writeCharacteristic(
                    GattInfo.SERVICE_UUID, GattInfo.SEDENTARY_MEASUREMENT_CHARACTERISTIC, byteArrayOf(
                        19,
                        handScreenBean.enable.toByte(),
                        handScreenBean.startHour.toByte(),
                        handScreenBean.startMin.toByte(),
                        handScreenBean.endHour.toByte(),
                        handScreenBean.endMin.toByte(),
                    )
                )

                Thread.sleep(this.commandDelayMs)
            }

            if (LogConfig.debug) {
                Log.i("yy", "setHandScreenConfig end")
            }
        }).start()
    }

    override fun setHandleTest(type: Int, enable: Int) {
        Thread(Runnable {
            this.handleTestAck = false
            if (LogConfig.debug) {
                Log.i("yy", "setHandleTest-->start type=" + type + ",enable=" + enable)
            }

            // 3-byte packet with command 25. type and enable are cut to their low 8 bits.
            writeCharacteristic(
                GattInfo.SERVICE_UUID, GattInfo.SEDENTARY_MEASUREMENT_CHARACTERISTIC, byteArrayOf(
                    25,
                    type.toByte(),
                    enable.toByte()
                )
            )

            Thread.sleep(this.commandDelayMs)
            while (!handleTestAck && isConnected() && bluetoothGatt != null) {

                writeCharacteristic(
                    GattInfo.SERVICE_UUID, GattInfo.SEDENTARY_MEASUREMENT_CHARACTERISTIC, byteArrayOf(
                        25,
                        type.toByte(),
                        enable.toByte()
                    )
                )

                Thread.sleep(this.commandDelayMs)
            }

            if (LogConfig.debug) {
                Log.i("yy", "setHandleTest-->end type=" + type + ",enable=" + enable)
            }
        }).start()
    }


    override fun setNotDisturbMode(notDisturbBean: NotDisturbBean) {
        Thread(Runnable {
            this.notDisturbAck = false
            if (LogConfig.debug) {
                Log.i("yy", "setNotDisturbMode end")
            }

            // 6-byte packet with command 15, the same layout as the hand screen packet.
            writeCharacteristic(
                GattInfo.SERVICE_UUID, GattInfo.SEDENTARY_MEASUREMENT_CHARACTERISTIC, byteArrayOf(
                    15,
                    notDisturbBean.enable.toByte(),
                    notDisturbBean.startHour.toByte(),
                    notDisturbBean.startMin.toByte(),
                    notDisturbBean.endHour.toByte(),
                    notDisturbBean.endMin.toByte(),
                )
            )

            Thread.sleep(this.commandDelayMs)
            while (!notDisturbAck && isConnected() && bluetoothGatt != null) {

                writeCharacteristic(
                    GattInfo.SERVICE_UUID, GattInfo.SEDENTARY_MEASUREMENT_CHARACTERISTIC, byteArrayOf(
                        15,
                        notDisturbBean.enable.toByte(),
                        notDisturbBean.startHour.toByte(),
                        notDisturbBean.startMin.toByte(),
                        notDisturbBean.endHour.toByte(),
                        notDisturbBean.endMin.toByte(),
                    )
                )

                Thread.sleep(this.commandDelayMs)
            }

            if (LogConfig.debug) {
                Log.i("yy", "setNotDisturbMode end")
            }
        }).start()
    }

}
