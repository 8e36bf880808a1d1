/*
 * Permission checking and byte-to-hex formatting helpers live on one stateless singleton and do
 * not depend on each other.
 */
package com.ni.TongLe.utils

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

object BluetoothUtils {
    const val OpenBluetooth_Request_Code = 10086

    /**
     * 检查是否已授予列表中的全部权限
     */
    fun hasPermissions(context: Context?, permissionList: Array<String?>): Boolean {
        // Returns false at the first permission not granted, so an empty list yields true; a null
        // context or entry throws through the !! operators.
        for (permission in permissionList) {
            if (ContextCompat.checkSelfPermission(
                    context!!,
                    permission!!
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                return false
            }
        }
        return true
    }

    /**
     * byte数组转化为16进制字符串
     */
    fun bytesToHexString(src: ByteArray?): String? {
        if (src == null || src.isEmpty()) {
            return ""
        }
        val stringBuilder = StringBuilder("")
        if (src.isEmpty()) {
            return null
        }
        for (s in src) {
            var v = 0
            // Masking makes the signed byte unsigned: byte -1 becomes 255 and formats as "ff", not
            // "ffffffff".
            v = (s.toInt() and 0xFF)
            val hv = Integer.toHexString(v)
            // Pads single-digit values, so 10 gives "0a" and every byte takes two characters.
            if (hv.length < 2) {
                stringBuilder.append(0)
            }
            stringBuilder.append(hv)
        }
        return stringBuilder.toString()
    }

}
