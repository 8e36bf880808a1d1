package com.velraro.ble.helper

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.os.Handler
import android.util.Log
import gatt.GattInfo
import com.velraro.ble.bean.CustomDialConfigBean
import com.velraro.ble.bean.IncomingCallNotificationBean
import com.velraro.ble.bean.MessageBean
import com.velraro.ble.remote.BleApi
import com.velraro.ble.remote.BleCallBack
import com.velraro.ble.remote.BlePushDataCallback
import util.ByteUtils
import util.LogConfig
import util.StringTruncator
import java.io.File

/**
 * Every push splits its payload into frames of type(1) + total(2) + index(2) + chunk. Each frame
 * is rewritten until the matching index field equals its index.
 */
class BleConnectHelper : BleApi {
    var pushQRCodeIndex: Int = 0
    var messageIndex: Int = 0
    var pushIncomingCallNotificationIndex: Int = 0
    var pushDialPlateNotifySuccess: Boolean = false
    var dialPlatePushing: Boolean = false
    var writeCustomDialIndex: Int = 0
    var customDialConfigSuccess: Boolean = false
    var bluetoothAdapter: BluetoothAdapter? = null
    var connecting: Boolean = false
    var resultCallBack: BleCallBack<Int>? = null
    var mBluetoothGatt: BluetoothGatt? = null
    var scanning: Boolean = false
    var autoReconnect: Boolean = false
    /**
     * Every push uses mtu - 8 as its chunk size, so mtu must be above 8.
     */
    var mtu: Int
    val commandTimeout: Long
    val commandDelayMs: Long
    val connectTimeout: Long
    var callbackHandler: Handler

    /**
     * Blocks the caller with Thread.sleep on every frame, so run it off the thread that
     * callbackHandler posts to. Otherwise the posted callbacks wait until it returns.
     */
    fun pushCustomDialBg(path: String, blePushDataCallback: BlePushDataCallback) {
        // 启用推送主题通知特征
        enablePushDialPlateNotify()
        if (LogConfig.isDebug) {
            Log.i("yy", "pushCustomDialBg-->pushDialPlateNotifySuccess=${pushDialPlateNotifySuccess}")
        }
        // If the flag is still false after enabling notifications, this method returns without
        // posting any callback.
        if (!pushDialPlateNotifySuccess) {
            return
        }
        // A frame is header(1) + total(2) + index(2) + chunk, so the chunk gets mtu - 8 bytes and
        // the whole write is mtu - 3, which leaves the 3 bytes of ATT write overhead. With mtu 23
        // the chunk is 15 bytes and the write is 20. mtu must be above 8, or the division below
        // fails.
        val SPLIT_LENGTH = mtu - 3 - 3 - 2
        val pathBytes = File(path).readBytes()
        val totalLength = pathBytes.size
        // Ceiling division: 100 bytes at 15 per chunk gives 7 frames, and the last one carries 100
        // - 6*15 = 10 bytes. An empty file gives 0 frames, so only onStart is posted.
        val total =
            if (totalLength % SPLIT_LENGTH == 0) totalLength / SPLIT_LENGTH else totalLength / SPLIT_LENGTH + 1
        callbackHandler.post { blePushDataCallback.onStart() }
        var progressCurrent = -1
        for (index in 1..total) {
            if (!isConnected() || mBluetoothGatt == null) {
                callbackHandler.post { blePushDataCallback.disconnect() }
                break
            }
            // A true dialPlatePushing stops the push: stopPush is posted and the loop ends.
            if (dialPlatePushing) {
                callbackHandler.post { blePushDataCallback.stopPush() }
                break
            }
            val headerBuffer = byteArrayOf(26)
            val totalBuffer = ByteUtils.intToBytes(total, 2)
            val indexBuffer = ByteUtils.intToBytes(index, 2)
            //最后一组时，最后一组的长度必须剪去
            val splitLength =
                if (index == total) totalLength - (index - 1) * SPLIT_LENGTH else SPLIT_LENGTH
            val buffer = ByteArray(headerBuffer.size + totalBuffer.size + indexBuffer.size + splitLength)
            System.arraycopy(headerBuffer, 0, buffer, 0, headerBuffer.size)
            System.arraycopy(totalBuffer, 0, buffer, headerBuffer.size, totalBuffer.size)
            System.arraycopy(indexBuffer, 0, buffer, headerBuffer.size + totalBuffer.size, indexBuffer.size)
            System.arraycopy(
                pathBytes,
                (index - 1) * SPLIT_LENGTH,
                buffer,
                headerBuffer.size + totalBuffer.size + indexBuffer.size,
                splitLength
            )
            val finalProgressCurrent = (index / total.toDouble() * 100).toInt()
            // Progress is posted only when the whole percentage changes. With 300 frames, frames 1
            // and 2 both give 0, so 0 is posted once.
            if (finalProgressCurrent != progressCurrent) {
                callbackHandler.post { blePushDataCallback.onProgress(finalProgressCurrent) }
            }
            progressCurrent = finalProgressCurrent
            if(index == total){
                callbackHandler.post { blePushDataCallback.onPushComplete() }
            }
            if (LogConfig.isDebug) {
                Log.i("yy", "index=$index,total=$total")
            }
            writeCharacteristic(GattInfo.FFF0, GattInfo.FFF2, buffer)
            Thread.sleep(10)
            // 等待设备确认当前分包，否则重发
            while (index != writeCustomDialIndex) {
                if (!isConnected() || mBluetoothGatt == null) {
                    callbackHandler.post { blePushDataCallback.disconnect() }
                    // This break leaves only the wait loop. The checks at the top of the next
                    // frame then end the push.
                    break
                }
                if (dialPlatePushing) {
                    callbackHandler.post { blePushDataCallback.stopPush() }
                    break
                }
                if (LogConfig.isDebug) {
                    Log.i("yy", "index=$index,writeCustomDialIndex=$writeCustomDialIndex")
                }
                Thread.sleep(commandTimeout)
                writeCharacteristic(GattInfo.FFF0, GattInfo.FFF2, buffer)
                Thread.sleep(10)
            }
            Thread.sleep(commandTimeout)
        }
    }

    fun pushCustomDialConfig(customDialConfigBean: CustomDialConfigBean) {
        // Cleared first so that a success from an earlier call cannot end the resend loop before
        // this frame is acknowledged.
        customDialConfigSuccess = false
        // 转换为十六进制字符串
        val textColorHexStr = Integer.toHexString(customDialConfigBean.textColor)
        // Integer.toHexString drops leading zeros, so these substrings need all 8 digits, which
        // means alpha must be at least 0x10. A smaller alpha throws. For example, 0xFF112233 gives
        // alpha 255, red 17, green 34 and blue 51.
        val alpha = textColorHexStr.substring(0, 2).toInt(16)
        val red = textColorHexStr.substring(2, 4).toInt(16)
        val green = textColorHexStr.substring(4, 6).toInt(16)
        val blue = textColorHexStr.substring(6, 8).toInt(16)
        if (LogConfig.isDebug) {
            Log.i("yy", "pushCustomDialConfig--> start textColorHexStr=$textColorHexStr,alpha=$alpha,red=$red,green=$green,blue=$blue")
        }

        // 28 is the frame type. The next four bytes sit where the chunked pushes put total and
        // index, so the config goes out as a single frame.
        val buffer = byteArrayOf(
            28, 0, 1, 0, 1,
            customDialConfigBean.timePosition.toByte(),
            customDialConfigBean.timeUpData.toByte(),
            customDialConfigBean.timeDownData.toByte(),

            alpha.toByte(),
            red.toByte(),
            green.toByte(),
            blue.toByte()
        )
        writeCharacteristic(GattInfo.FFF0, GattInfo.FFF2, buffer)
        Thread.sleep(commandDelayMs)
        // Resends every commandDelayMs until customDialConfigSuccess turns true or the link drops.
        // A drop also returns normally, so callers read customDialConfigSuccess to tell the two
        // outcomes apart.
        do {
            if(customDialConfigSuccess){
                break
            }
            if (!isConnected() || mBluetoothGatt == null) {
                break
            }
            writeCharacteristic(GattInfo.FFF0, GattInfo.FFF2, buffer)
            Thread.sleep(commandDelayMs)
        } while (true)
        if (LogConfig.isDebug) {
            Log.i("yy", "pushCustomDialConfig-->end textColorHexStr=$textColorHexStr,alpha=$alpha,red=$red,green=$green,blue=$blue")
        }
    }

    fun pushIncomingCallNotification(incomingCallNotificationBean: IncomingCallNotificationBean) {
        // Reset so that an index left over from an earlier push cannot match frame 1.
        pushIncomingCallNotificationIndex = 0
        val SPLIT_LENGTH = mtu - 3 - 3 - 2
        val headerBuffer = byteArrayOf(0)
        val timeBytes = ByteUtils.intToBytes(incomingCallNotificationBean.time, 4)
        val typeByte = byteArrayOf(incomingCallNotificationBean.type.toByte())
        val nameStrByte = StringTruncator.truncate(incomingCallNotificationBean.name, 12).toByteArray()
        val phoneStrByte = StringTruncator.truncate(incomingCallNotificationBean.phone, 17).toByteArray()
        // header(1) + time(4) + name(13) + phone(18) + type(1)
        val fullBuffer = ByteArray(37)
        System.arraycopy(headerBuffer, 0, fullBuffer, 0, headerBuffer.size)
        System.arraycopy(timeBytes, 0, fullBuffer, 1, timeBytes.size)
        System.arraycopy(
            nameStrByte,
            0,
            fullBuffer,
            5,
            nameStrByte.size
        )
        System.arraycopy(
            phoneStrByte,
            0,
            fullBuffer,
            18,
            phoneStrByte.size
        )
        System.arraycopy(
            typeByte,
            0,
            fullBuffer,
            36,
            typeByte.size
        )
        val totalLength = fullBuffer.size
        val total =
            if (totalLength % SPLIT_LENGTH == 0) totalLength / SPLIT_LENGTH else totalLength / SPLIT_LENGTH + 1
        for (index in 1..total) {
            //header + total + index + buffer
            val headerBuffer = byteArrayOf(18)
            val totalBuffer = ByteUtils.intToBytes(total, 2)
            val indexBuffer = ByteUtils.intToBytes(index, 2)
            //最后一组时，最后一组的长度必须剪去
            val splitLength =
                if (index == total) totalLength - (index - 1) * SPLIT_LENGTH else SPLIT_LENGTH
            val buffer =
                ByteArray(headerBuffer.size + totalBuffer.size + indexBuffer.size + splitLength)
            System.arraycopy(headerBuffer, 0, buffer, 0, headerBuffer.size)
            System.arraycopy(totalBuffer, 0, buffer, headerBuffer.size, totalBuffer.size)
            System.arraycopy(
                indexBuffer,
                0,
                buffer,
                headerBuffer.size + totalBuffer.size,
                indexBuffer.size
            )
            System.arraycopy(
                fullBuffer,
                (index - 1) * SPLIT_LENGTH,
                buffer,
                headerBuffer.size + totalBuffer.size + indexBuffer.size,
                splitLength
            )
            if (LogConfig.isDebug) {
                Log.i("yy", "index=$index")
            }
            writeCharacteristic(GattInfo.FFF0, GattInfo.FFF2, buffer)
            Thread.sleep(10)
            // A dropped link ends only this wait, not the loop over frames.
            while (index != pushIncomingCallNotificationIndex && isConnected() && mBluetoothGatt != null) {
                if (LogConfig.isDebug) {
                    Log.i("yy", "index=$index,pushIncomingCallNotificationIndex=$pushIncomingCallNotificationIndex")
                }
                Thread.sleep(commandTimeout)
                writeCharacteristic(GattInfo.FFF0, GattInfo.FFF2, buffer)
                Thread.sleep(10)
            }
            Thread.sleep(commandTimeout)
        }
    }

    fun pushMessage(messageBean: MessageBean) {
        messageIndex = 0
        val SPLIT_LENGTH = mtu - 3 - 3 - 2
        val headerBuffer = byteArrayOf(1)
        val timeBytes = ByteUtils.intToBytes(messageBean.time, 4)
        val nameStr = StringTruncator.truncate(messageBean.name, 12)
        val phoneStr = StringTruncator.truncate(messageBean.phone, 17)
        val nameStrByte = nameStr.toByteArray()
        val phoneStrByte = phoneStr.toByteArray()
        // The sender prefix is the name, else the phone, else empty, which gives ":text".
        val senderStr = if (nameStr.isBlank()) {
            if (phoneStr.isBlank()) {
                ""
            } else {
                phoneStr
            }
        } else {
            nameStr
        }

        // The 150 limit is checked in UTF-8 bytes, so multibyte text reaches it with fewer
        // characters. Content over the limit is cut and marked with "...".
        val contentStr = if (messageBean.content.toByteArray().size > 150) {
            "$senderStr:${StringTruncator.truncate(messageBean.content, 150)}..."
        } else {
            "$senderStr:${messageBean.content}"
        }
        val contentStrByte = contentStr.toByteArray()
        // header(1) + time(4) + name(13) + phone(18), then content and one trailing byte
        val fullBufferSize = 1 + 36
        // Content starts at offset 36, right after the phone slot, so there is no type byte. For
        // example, 10 content bytes make 47 bytes, sent with mtu 23 as chunks of 15, 15, 15 and 2.
        val fullBuffer = ByteArray(contentStrByte.size + fullBufferSize)
        System.arraycopy(headerBuffer, 0, fullBuffer, 0, headerBuffer.size)
        System.arraycopy(timeBytes, 0, fullBuffer, 1, timeBytes.size)
        System.arraycopy(
            nameStrByte,
            0,
            fullBuffer,
            5,
            nameStrByte.size
        )
        System.arraycopy(
            phoneStrByte,
            0,
            fullBuffer,
            18,
            phoneStrByte.size
        )
        System.arraycopy(
            contentStrByte,
            0,
            fullBuffer,
            36,
            contentStrByte.size
        )
        val totalLength = fullBuffer.size
        val total =
            if (totalLength % SPLIT_LENGTH == 0) totalLength / SPLIT_LENGTH else totalLength / SPLIT_LENGTH + 1
        for (index in 1..total) {
            //header + total + index + buffer
            val headerBuffer = byteArrayOf(20)
            val totalBuffer = ByteUtils.intToBytes(total, 2)
            val indexBuffer = ByteUtils.intToBytes(index, 2)
            //最后一组时，最后一组的长度必须剪去
            val splitLength =
                if (index == total) totalLength - (index - 1) * SPLIT_LENGTH else SPLIT_LENGTH
            val buffer =
                ByteArray(headerBuffer.size + totalBuffer.size + indexBuffer.size + splitLength)
            System.arraycopy(headerBuffer, 0, buffer, 0, headerBuffer.size)
            System.arraycopy(totalBuffer, 0, buffer, headerBuffer.size, totalBuffer.size)
            System.arraycopy(
                indexBuffer,
                0,
                buffer,
                headerBuffer.size + totalBuffer.size,
                indexBuffer.size
            )
            System.arraycopy(
                fullBuffer,
                (index - 1) * SPLIT_LENGTH,
                buffer,
                headerBuffer.size + totalBuffer.size + indexBuffer.size,
                splitLength
            )
            if (LogConfig.isDebug) {
                Log.i("yy", "index=$index")
            }
            writeCharacteristic(GattInfo.FFF0, GattInfo.FFF2, buffer)
            Thread.sleep(10)
            while (index != messageIndex && isConnected() && mBluetoothGatt != null) {
                if (LogConfig.isDebug) {
                    Log.i("yy", "index=$index,pushMessageIndex=$messageIndex")
                }
                Thread.sleep(commandTimeout)
                writeCharacteristic(GattInfo.FFF0, GattInfo.FFF2, buffer)
                Thread.sleep(10)
            }
            Thread.sleep(commandTimeout)
        }
    }

    fun pushQRCode(code: Int, content: String) {
        pushQRCodeIndex = 0
        val SPLIT_LENGTH = mtu - 3 - 3 - 2
        // code is the first byte of the payload. The frame type is 29, set below.
        val headerBuffer = byteArrayOf(code.toByte())
        val contentByte = content.toByteArray()
        // The extra byte counts the zero that follows the content, so content may be at most 511
        // bytes. Longer input returns with nothing sent.
        val contentByteLength = contentByte.size + 1
        if (LogConfig.isDebug) {
            Log.i("yy", "pushQRCode-->contentByteLength=$contentByteLength")
        }
        if (contentByteLength > 512) {
            if (LogConfig.isDebug) {
                Log.i("yy", "code length exceeds the limit of 512")
            }
            return
        }
        // Holds the code byte, then the content, then one zero byte: content size + 2 bytes in
        // all.
        val fullBuffer = ByteArray(contentByteLength + 1)
        System.arraycopy(
            headerBuffer,
            0,
            fullBuffer,
            0,
            headerBuffer.size
        )
        System.arraycopy(
            contentByte,
            0,
            fullBuffer,
            headerBuffer.size,
            contentByte.size
        )

        val totalLength = fullBuffer.size
        val total =
            if (totalLength % SPLIT_LENGTH == 0) totalLength / SPLIT_LENGTH else totalLength / SPLIT_LENGTH + 1
        for (index in 1..total) {
            //header + total + index + buffer
            val headerBuffer = byteArrayOf(29)
            val totalBuffer = ByteUtils.intToBytes(total, 2)
            val indexBuffer = ByteUtils.intToBytes(index, 2)
            //最后一组时，最后一组的长度必须剪去
            val splitLength =
                if (index == total) totalLength - (index - 1) * SPLIT_LENGTH else SPLIT_LENGTH
            val buffer =
                ByteArray(headerBuffer.size + totalBuffer.size + indexBuffer.size + splitLength)
            System.arraycopy(headerBuffer, 0, buffer, 0, headerBuffer.size)
            System.arraycopy(totalBuffer, 0, buffer, headerBuffer.size, totalBuffer.size)
            System.arraycopy(
                indexBuffer,
                0,
                buffer,
                headerBuffer.size + totalBuffer.size,
                indexBuffer.size
            )
            System.arraycopy(
                fullBuffer,
                (index - 1) * SPLIT_LENGTH,
                buffer,
                headerBuffer.size + totalBuffer.size + indexBuffer.size,
                splitLength
            )
            if (LogConfig.isDebug) {
                Log.i("yy", "index=$index")
            }
            writeCharacteristic(GattInfo.FFF0, GattInfo.FFF2, buffer)
            Thread.sleep(10)
            while (index != pushQRCodeIndex && isConnected() && mBluetoothGatt != null) {
                if (LogConfig.isDebug) {
                    Log.i("yy", "index=$index,pushQRCodeIndex=$pushQRCodeIndex")
                }
                Thread.sleep(commandTimeout)
                writeCharacteristic(GattInfo.FFF0, GattInfo.FFF2, buffer)
                Thread.sleep(10)
            }
            Thread.sleep(commandTimeout)
        }
    }

}
