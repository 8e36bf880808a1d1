package com.velraro.ble.helper

import android.bluetooth.BluetoothAdapter
import android.os.Handler
import android.util.Log
import gatt.GattInfo
import com.velraro.ble.bean.AutoBloodOxygenBean
import com.velraro.ble.bean.AutoBloodPressureBean
import com.velraro.ble.bean.AutoHRVBean
import com.velraro.ble.bean.AutoHeartBean
import com.velraro.ble.bean.AutoPressureBean
import com.velraro.ble.bean.AutoTestConfig
import com.velraro.ble.bean.BodyTemperatureBean
import com.velraro.ble.bean.EcgBean
import com.velraro.ble.bean.FeatureConfigBean
import com.velraro.ble.bean.HRSCmdResponse
import com.velraro.ble.bean.HandleTestResultBean
import com.velraro.ble.bean.SegmentStepBean
import com.velraro.ble.bean.SleepDetailBean
import com.velraro.ble.bean.SleepHeaderBean
import com.velraro.ble.bean.SportBean
import com.velraro.ble.bean.SportCmdResponse
import com.velraro.ble.bean.SportDetailBean
import com.velraro.ble.bean.TotalStepBean
import com.velraro.ble.bean.UserBean
import com.velraro.ble.remote.BleApi
import com.velraro.ble.remote.BleCallBack
import com.velraro.ble.remote.BleConnectionListener
import utils.ByteUtils
import utils.LogConfig
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID
import kotlin.text.Charsets

class BleConnectHelper : BleApi {
    lateinit var connectionListener: BleConnectionListener

    private lateinit var integerCallBack: BleCallBack<Int>

    private lateinit var userCallBack: BleCallBack<UserBean>
    private lateinit var bluetoothAdapter: BluetoothAdapter

    private var dialPlatePushing: Boolean = false
    private val segmentStepList = arrayListOf<SegmentStepBean>()

    private val totalStepList = arrayListOf<TotalStepBean>()

    private val ecgList = arrayListOf<EcgBean>()

    private val sleepHeaderList = arrayListOf<SleepHeaderBean>()
    private val sleepDetailList = arrayListOf<SleepDetailBean>()

    private var findPhoneCallback: BleCallBack<String>? = null

    private var segmentStepRetryCount = 0

    private var sportType = 0

    private var sportDuration = 0L

    private var lastSyncTime = 0L

    private var deviceNameRetryCount = 0

    private var softwareVersionRetryCount = 0

    private var bodyTemperatureIntervalCount = 0

    private val sportDetailList = arrayListOf<SportDetailBean>()
    private var maxPacketLength = 0
    private var sportCmdCallBack: BleCallBack<SportCmdResponse>? = null
    private lateinit var mainHandler: Handler
    private lateinit var callbackHandler: Handler
    private val commandDelayMs: Long
    private val commandTimeout: Long

    private var mtu = 0

    fun dispatchNotification(uuid: UUID, value: ByteArray) {
        val hexString = ByteUtils.bytesToHexString(value)
        val isDebug = LogConfig.isDebug
        if (isDebug) Log.i("yy", "特征改变,uuid=$uuid,value.size=${value.size},hexValue=${hexString}")
        when (uuid) {
            GattInfo.commandUuid() -> {
                val command = value[0]
                callbackHandler.post { commandUuid(command) }
            }

            GattInfo.segmentStepUuid() -> {
                if (value.size == 19 && value[0] == 1.toByte()) {
                    if (value[1] == 255.toByte()) {
                        return
                    }
                    val currentNumbers = value[1].toInt() and 0xff
                    val totalNumbers = value[2].toInt() and 0xff
                    val date = (value[3].toInt() and 0xff shl 24) or (value[4].toInt() and 0xff shl 16) or
                            (value[5].toInt() and 0xff shl 8) or (value[6].toInt() and 0xff)
                    val duration = ((value[7].toInt() and 0xff shl 24) or (value[8].toInt() and 0xff shl 16) or
                            (value[9].toInt() and 0xff shl 8) or (value[10].toInt() and 0xff)).toLong()
                    val step = ((value[11].toInt() and 0xff shl 24) or (value[12].toInt() and 0xff shl 16) or
                            (value[13].toInt() and 0xff shl 8) or (value[14].toInt() and 0xff)).toLong()
                    val kcal = (value[15].toInt() and 0xff shl 24) or (value[16].toInt() and 0xff shl 16) or
                            (value[17].toInt() and 0xff shl 8) or (value[18].toInt() and 0xff)
                    val segmentStepBean = SegmentStepBean(date, kcal, duration, step)
                    if (currentNumbers == 1) segmentStepList.clear()
                    segmentStepList.add(segmentStepBean)
                    if (currentNumbers != totalNumbers) {
                        return
                    }
                } else {
                    if (value.size == 1 && value[0] == 4.toByte()) {
                        dialPlatePushing = true
                        return
                    }
                    when (value[0]) {
                        6.toByte(),
                        7.toByte(),
                        8.toByte(),
                        9.toByte(),
                        0x81.toByte(),
                        -> {
                            val extType1 = value[0].toInt() and 0xff
                            var extValue = 0
                            var extData1 = ""
                            var extData2 = ""
                            var extData3 = ""
                            when (extType1) {
                                6, 7 -> {
                                    extValue = value[1].toInt() and 0xff
                                }

                                0x81 -> {
                                    extValue = value[1].toInt() and 0xff
                                }

                                8 -> {
                                    extData1 =
                                        "${value[1].toInt()}${value[2].toInt()}${value[3].toInt()}${value[4].toInt()}${value[5].toInt()}"
                                }

                                9 -> {
                                    extValue = value[1].toInt() and 0xff
                                    val audioMacByteArray = ByteArray(8)
                                    val phoneMacByteArray = ByteArray(8)
                                    System.arraycopy(value, 2, audioMacByteArray, 0, 6)
                                    System.arraycopy(value, 10, phoneMacByteArray, 0, 6)
                                    extData2 = ByteUtils.bytesToHexString(audioMacByteArray)
                                    extData3 = ByteUtils.bytesToHexString(phoneMacByteArray)
                                }
                            }
                            val featureConfigBean = FeatureConfigBean(
                                extType1, extValue, extData1, extData2, extData3
                            )
                            callbackHandler.post { featureConfig(featureConfigBean) }
                        }

                        10.toByte() -> {
                            val status = value[1].toInt() and 0xff
                            val switchStatus = value[2].toInt() and 0xff
                            val handTurnScreen = value[3].toInt() and 0xff
                            val step = value[4].toInt() and 0xff
                            Log.i("tt", "data[4]=${value[4]},extData=${step}")
                            val longitude =
                                ((value[5].toInt() and 0xff shl 24) or (value[6].toInt() and 0xff shl 16) or
                                        (value[7].toInt() and 0xff shl 8) or (value[8].toInt() and 0xff)).toLong()

                            val handleTestResultBean = HandleTestResultBean(
                                status, switchStatus, handTurnScreen, step, longitude
                            )
                            callbackHandler.post { handleTestResult(handleTestResultBean) }
                        }

                        11.toByte() -> {
                            val isFindWatch = value[1]
                            callbackHandler.post { findPhone(isFindWatch) }
                        }

                        12.toByte() -> {
                            if (value[1] != 1.toByte()) {
                                return
                            }
                            val user = UserBean(
                                value[2],
                                value[3],
                                (value[4].toInt() and 0xff shl 8) or (value[5].toInt() and 0xff),
                                (value[6].toInt() and 0xff shl 8) or (value[7].toInt() and 0xff),
                                value[8],
                                value[9]
                            )
                            callbackHandler.post { this.user(user) }
                        }

                        13.toByte() -> {
                            val type = value[1]
                            val curIndex = value[2]
                            val endIndex = value[3]
                            val duration = (value[4].toInt() and 0xff shl 24) or (value[5].toInt() and 0xff shl 16) or
                                    (value[6].toInt() and 0xff shl 8) or (value[7].toInt() and 0xff)
                            val calorie = (value[8].toInt() and 0xff shl 8) or (value[9].toInt() and 0xff)
                            val distance = ((value[10].toInt() and 0xff shl 24) or (value[11].toInt() and 0xff shl 16) or
                                    (value[12].toInt() and 0xff shl 8) or (value[13].toInt() and 0xff)).toLong()
                            val cmdResponse = SportCmdResponse(
                                type,
                                curIndex,
                                distance,
                                endIndex,
                                duration,
                                calorie
                            )
                            callbackHandler.post {
                                sportCmdCallBack?.result(cmdResponse)
                                sportCmdCallBack = null
                            }
                        }

                        14.toByte() -> {
                            val type = value[1]
                            val hrs = ((value[2].toInt() and 0xff shl 24) or (value[3].toInt() and 0xff shl 16) or
                                    (value[4].toInt() and 0xff shl 8) or (value[5].toInt() and 0xff)).toLong()
                            val week = ((value[6].toInt() and 0xff shl 24) or (value[7].toInt() and 0xff shl 16) or
                                    (value[8].toInt() and 0xff shl 8) or (value[9].toInt() and 0xff)).toLong()
                            val month = ((value[10].toInt() and 0xff shl 24) or (value[11].toInt() and 0xff shl 16) or
                                    (value[12].toInt() and 0xff shl 8) or (value[13].toInt() and 0xff)).toLong()
                            val cmdResponse = HRSCmdResponse(
                                type,
                                hrs,
                                week,
                                month
                            )
                            callbackHandler.post { autoHRSResponse(cmdResponse) }
                        }

                        15.toByte() -> {
                            val type = value[1]
                            val result: ArrayList<AutoTestConfig> = arrayListOf()
                            if (type == 15.toByte()) {
                                if (value.size >= 5) {
                                    result.add(
                                        AutoTestConfig(
                                            0,
                                            value[2],
                                            ((value[3].toInt() and 0xff shl 8) or (value[4].toInt() and 0xff)).toShort()
                                        )
                                    )
                                }
                                if (value.size >= 8) {
                                    result.add(
                                        AutoTestConfig(
                                            1,
                                            value[5],
                                            ((value[6].toInt() and 0xff shl 8) or (value[7].toInt() and 0xff)).toShort()
                                        )
                                    )
                                }
                                if (value.size >= 11) {
                                    result.add(
                                        AutoTestConfig(
                                            2,
                                            value[8],
                                            ((value[9].toInt() and 0xff shl 8) or (value[10].toInt() and 0xff)).toShort()
                                        )
                                    )
                                }
                                if (value.size >= 14) {
                                    result.add(
                                        AutoTestConfig(
                                            3,
                                            value[11],
                                            ((value[12].toInt() and 0xff shl 8) or (value[13].toInt() and 0xff)).toShort()
                                        )
                                    )
                                }
                                if (value.size >= 17) {
                                    result.add(
                                        AutoTestConfig(
                                            4,
                                            value[14],
                                            ((value[15].toInt() and 0xff shl 8) or (value[16].toInt() and 0xff)).toShort()
                                        )
                                    )
                                }
                                if (value.size >= 20) {
                                    result.add(
                                        AutoTestConfig(
                                            5,
                                            value[17],
                                            ((value[18].toInt() and 0xff shl 8) or (value[19].toInt() and 0xff)).toShort()
                                        )
                                    )
                                }

                            } else {
                                result.add(
                                    AutoTestConfig(
                                        type.toInt(),
                                        value[2],
                                        ((value[3].toInt() and 0xff shl 8) or (value[4].toInt() and 0xff)).toShort()
                                    )
                                )
                            }
                            callbackHandler.post { autoTestConfigs(result) }
                        }

                        16.toByte() -> {
                            val totalNumber = value[1].toInt() and 0xff
                            val endTimestamp =
                                ((value[2].toInt() and 0xff shl 24) or (value[3].toInt() and 0xff shl 16) or
                                        (value[4].toInt() and 0xff shl 8) or (value[5].toInt() and 0xff)).toLong()
                            val timeInterval = (value[6].toInt() and 0xff shl 8) or (value[7].toInt() and 0xff)
                            val data = arrayListOf<AutoHRVBean>()
                            for (index in 0 until totalNumber) {
                                data.add(
                                    AutoHRVBean(
                                        value[8 + index].toInt() and 0xff,
                                        endTimestamp - index * timeInterval * 60
                                    )
                                )
                            }
                            callbackHandler.post { autoHRV(data) }
                        }

                        17.toByte() -> {
                            val totalNumber = value[1].toInt() and 0xff
                            val endTimestamp =
                                ((value[2].toInt() and 0xff shl 24) or (value[3].toInt() and 0xff shl 16) or
                                        (value[4].toInt() and 0xff shl 8) or (value[5].toInt() and 0xff)).toLong()
                            val timeInterval = (value[6].toInt() and 0xff shl 8) or (value[7].toInt() and 0xff)
                            val data = arrayListOf<AutoPressureBean>()
                            for (index in 0 until totalNumber) {
                                data.add(
                                    AutoPressureBean(
                                        value[8 + index].toInt() and 0xff,
                                        endTimestamp - index * timeInterval * 60
                                    )
                                )
                            }
                            callbackHandler.post { autoPressure(data) }
                        }

                        0x80.toByte() -> {
                            // 设备日志：长度(小端) + 时间戳 + UTF-8 文本
                            if (value.size < 7) {
                                return
                            }
                            val length = (value[2].toInt() and 0xff shl 8) or (value[1].toInt() and 0xff)
                            if (length > value.size - 7) {
                                return
                            }
                            val timestamp =
                                ((value[3].toInt() and 0xff shl 24) or (value[4].toInt() and 0xff shl 16) or
                                        (value[5].toInt() and 0xff shl 8) or (value[6].toInt() and 0xff)).toLong()
                            val logBytes = ByteArray(length)
                            System.arraycopy(value, 7, logBytes, 0, length)
                            val deviceLog = "[" + SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(timestamp * 1000)) + "]:" +
                                    String(logBytes, Charsets.UTF_8)
                            callbackHandler.post { deliverLog(deviceLog) }
                        }
                    }
                    return
                }
                callbackHandler.post { segmentSteps() }
            }

            GattInfo.totalStepUuid() -> {
                if (value.size != 18) return
                if (value[0] == 255.toByte()) {
                    return
                }
                val currentNumbers = value[0].toInt() and 0xff
                val totalNumbers = value[1].toInt() and 0xff
                val gymId = (value[2].toInt() and 0xff shl 24) or (value[3].toInt() and 0xff shl 16) or
                        (value[4].toInt() and 0xff shl 8) or (value[5].toInt() and 0xff)
                val startTime = ((value[6].toInt() and 0xff shl 24) or (value[7].toInt() and 0xff shl 16) or
                        (value[8].toInt() and 0xff shl 8) or (value[9].toInt() and 0xff)).toLong()
                val endTime = (value[10].toInt() and 0xff shl 24) or (value[11].toInt() and 0xff shl 16) or
                        (value[12].toInt() and 0xff shl 8) or (value[13].toInt() and 0xff)
                val step = (value[14].toInt() and 0xff shl 24) or (value[15].toInt() and 0xff shl 16) or
                        (value[16].toInt() and 0xff shl 8) or (value[17].toInt() and 0xff)
                val totalStepBean = TotalStepBean(startTime, gymId, endTime, step)
                if (currentNumbers == 1) totalStepList.clear()
                totalStepList.add(totalStepBean)
                if (currentNumbers != totalNumbers) return
                callbackHandler.post { totalSteps(totalStepList) }
            }

            GattInfo.sleepUuid() -> {
                if (value[0] == 255.toByte()) {
                    return
                }
                val currentNumbers = value[0].toInt() and 0xff
                val totalNumbers = value[1].toInt() and 0xff
                val retryCount = value[2].toInt() and 0xff
                if (currentNumbers == 1) {
                    sleepDetailList.clear()
                    sleepHeaderList.clear()
                    ecgList.clear()
                }
                when (retryCount) {
                    0 -> {
                        val status = value[3].toInt() and 0xff
                        val sleepStartTime = ((value[4].toInt() and 0xff shl 24) or (value[5].toInt() and 0xff shl 16) or
                                (value[6].toInt() and 0xff shl 8) or (value[7].toInt() and 0xff)).toLong()
                        val sleepEndTime = ((value[8].toInt() and 0xff shl 24) or (value[9].toInt() and 0xff shl 16) or
                                (value[10].toInt() and 0xff shl 8) or (value[11].toInt() and 0xff)).toLong()
                        val sleepDetailBean =
                            SleepDetailBean(sleepStartTime, sleepEndTime, status)
                        sleepDetailList.add(sleepDetailBean)
                    }

                    1 -> {
                        val heartDuration = value[3].toInt() and 0xff
                        val lowDuration = value[4].toInt() and 0xff
                        val mediumDuration = value[5].toInt() and 0xff
                        val highDuration = value[6].toInt() and 0xff
                        val lowSleep = (value[7].toInt() and 0xff shl 8) or (value[8].toInt() and 0xff)
                        val mediumSleep = (value[9].toInt() and 0xff shl 8) or (value[10].toInt() and 0xff)
                        val highSleep = (value[11].toInt() and 0xff shl 8) or (value[12].toInt() and 0xff)
                        val wakeUp = (value[13].toInt() and 0xff shl 8) or (value[14].toInt() and 0xff)
                        val startTime = ((value[15].toInt() and 0xff shl 24) or (value[16].toInt() and 0xff shl 16) or
                                (value[17].toInt() and 0xff shl 8) or (value[18].toInt() and 0xff)).toLong()
                        val sleepHeaderBean =
                            SleepHeaderBean(
                                startTime,
                                heartDuration,
                                lowDuration,
                                mediumDuration,
                                highDuration,
                                lowSleep,
                                mediumSleep,
                                highSleep,
                                wakeUp
                            )
                        sleepHeaderList.add(sleepHeaderBean)
                    }
                }
                if (currentNumbers != totalNumbers) {
                    return
                }
                callbackHandler.post { buildSleepBeans() }
            }

            GattInfo.heartUuid() -> {
                val totalNumber = value[0].toInt() and 0xff
                val endTimestamp = ((value[1].toInt() and 0xff shl 24) or (value[2].toInt() and 0xff shl 16) or
                        (value[3].toInt() and 0xff shl 8) or (value[4].toInt() and 0xff)).toLong()
                val timeInterval = (value[5].toInt() and 0xff shl 8) or (value[6].toInt() and 0xff)
                val data = arrayListOf<AutoHeartBean>()
                for (index in 0 until totalNumber) {
                    data.add(
                        AutoHeartBean(
                            value[7 + index].toInt() and 0xff,
                            endTimestamp - index * timeInterval * 60
                        )
                    )
                }
                callbackHandler.post { heart(data) }
            }

            GattInfo.bloodOxygenUuid() -> {
                val totalNumber = value[0].toInt() and 0xff
                val endTimestamp = ((value[1].toInt() and 0xff shl 24) or (value[2].toInt() and 0xff shl 16) or
                        (value[3].toInt() and 0xff shl 8) or (value[4].toInt() and 0xff)).toLong()
                val timeInterval = (value[5].toInt() and 0xff shl 8) or (value[6].toInt() and 0xff)
                val data = arrayListOf<AutoBloodOxygenBean>()
                for (index in 0 until totalNumber) {
                    data.add(
                        AutoBloodOxygenBean(
                            value[7 + index].toInt() and 0xff,
                            endTimestamp - index * timeInterval * 60
                        )
                    )
                }
                callbackHandler.post { bloodOxygen(data) }
            }

            GattInfo.bloodPressureUuid() -> {
                val totalNumber = value[0].toInt() and 0xff
                val endTimestamp = ((value[1].toInt() and 0xff shl 24) or (value[2].toInt() and 0xff shl 16) or
                        (value[3].toInt() and 0xff shl 8) or (value[4].toInt() and 0xff)).toLong()
                val timeInterval = (value[5].toInt() and 0xff shl 8) or (value[6].toInt() and 0xff)
                val data = arrayListOf<AutoBloodPressureBean>()
                for (index in 0 until totalNumber) {
                    data.add(
                        AutoBloodPressureBean(
                            value[7 + index * 2].toInt() and 0xff,
                            value[7 + index * 2 + 1].toInt() and 0xff,
                            endTimestamp - index * timeInterval * 60
                        )
                    )
                }
                callbackHandler.post { deliverAutoBloodPressure(data) }
            }

            GattInfo.ecgUuid() -> {
                val totalNumber = value[0].toInt() and 0xff
                val endTimestamp = ((value[1].toInt() and 0xff shl 24) or (value[2].toInt() and 0xff shl 16) or
                        (value[3].toInt() and 0xff shl 8) or (value[4].toInt() and 0xff)).toLong()
                val timeInterval = (value[5].toInt() and 0xff shl 8) or (value[6].toInt() and 0xff)
                val data = arrayListOf<EcgBean>()
                for (index in 0 until totalNumber) {
                    data.add(
                        EcgBean(
                            value[7 + index].toInt() and 0xff,
                            endTimestamp - index * timeInterval
                        )
                    )
                }
                callbackHandler.post { deliverEcgData(data) }
            }

            GattInfo.responseUuid() -> {
                when (value[0].toInt() and 0xff) {
                    8 -> {
                        findPhoneCallback?.result(ByteUtils.bytesToHexString(value))
                        return
                    }

                    9 -> {
                        findPhoneCallback?.result("CMD_TAKE_PICTURE")
                        return
                    }

                    10 -> {
                        if (value[0] == 255.toByte()) {
                            return
                        }
                        val curIndex = value[1].toInt() and 0xff
                        val totalNumber = value[2].toInt() and 0xff
                        if (LogConfig.isDebug) {
                            Log.i("yy", "SPORT_DATA START curIndex=$curIndex,totalNumber=$totalNumber")
                        }
                        if (curIndex == 1) {
                            // 当前包为第一包,解析头部数据
                            segmentStepRetryCount = (value[18].toInt() and 0xff shl 8) or (value[19].toInt() and 0xff)
                            sportType = value[3].toInt() and 0xff
                            sportDuration = ((value[4].toInt() and 0xff shl 24) or (value[5].toInt() and 0xff shl 16) or
                                    (value[6].toInt() and 0xff shl 8) or (value[7].toInt() and 0xff)).toLong()
                            lastSyncTime = ((value[8].toInt() and 0xff shl 24) or (value[9].toInt() and 0xff shl 16) or
                                    (value[10].toInt() and 0xff shl 8) or (value[11].toInt() and 0xff)).toLong()
                            deviceNameRetryCount = (value[12].toInt() and 0xff shl 8) or (value[13].toInt() and 0xff)
                            softwareVersionRetryCount = (value[14].toInt() and 0xff shl 8) or (value[15].toInt() and 0xff)
                            bodyTemperatureIntervalCount = (value[16].toInt() and 0xff shl 8) or (value[17].toInt() and 0xff)
                            sportDetailList.clear()
                        } else {
                            // 计算当前包含的运动详情数据
                            val maxPacket = if (curIndex == totalNumber) {
                                segmentStepRetryCount % 4
                            } else {
                                4
                            }.let {
                                if (it == 0) 4 else it
                            }
                            (0 until maxPacket).forEach { index ->
                                val sportDetailBean = SportDetailBean(
                                    sportDuration + (curIndex - 2) * 4 * maxPacketLength + maxPacketLength * index,
                                    value[4 + index * 4].toInt() and 0xff,
                                    (value[4 + index * 4 + 1].toInt() and 0xff shl 4) or (value[4 + index * 4 + 2].toInt() and 0xF0 shr 4),
                                    (value[4 + index * 4 + 2].toInt() and 0xF shl 8) or (value[4 + index * 4 + 3].toInt() and 0xff)
                                )
                                if (LogConfig.isDebug) {
                                    Log.i("yy", "sportDetailBean=$sportDetailBean")
                                }
                                sportDetailList.add(sportDetailBean)
                            }
                        }
                        if (LogConfig.isDebug) {
                            Log.i("yy", "SPORT_DATA END curIndex=$curIndex,totalNumber=$totalNumber")
                        }
                        if (curIndex != totalNumber) {
                            return
                        }
                        val sportBean = SportBean(sportType, sportDuration, lastSyncTime, deviceNameRetryCount, softwareVersionRetryCount, bodyTemperatureIntervalCount, sportDetailList)
                        callbackHandler.post { sport(sportBean) }
                    }

                    11 -> {
                        callbackHandler.post { pushDialPlateSuccess() }
                    }

                    13 -> {
                        callbackHandler.post { pushDialPlateFailure() }
                    }

                    14 -> {
                        val totalNumber = value[1].toInt() and 0xff
                        val results = arrayListOf<BodyTemperatureBean>()
                        for (index in 0 until totalNumber) {
                            results.add(
                                BodyTemperatureBean(
                                    ((value[2 + index * 6].toInt() and 0xff shl 8) or (value[3 + index * 6].toInt() and 0xff)).toShort() / 10f,
                                    ((value[4 + index * 6].toInt() and 0xff shl 24) or (value[5 + index * 6].toInt() and 0xff shl 16) or
                                            (value[6 + index * 6].toInt() and 0xff shl 8) or (value[7 + index * 6].toInt() and 0xff)).toLong()
                                )
                            )
                        }
                        callbackHandler.post { bodyTemperature(results) }
                    }

                    else -> {
                        return
                    }
                }
            }
        }
    }
}
