package util

/**
 * 字节工具：多字节数值按大端（高位在前）编码
 */
object ByteUtils {
    private val HEX = "0123456789abcdef".toCharArray()

    /**
     * byte数组转十六进制字符串，每字节两位，如 [0x0A, 0xFF] 为 "0aff"
     */
    fun bytesToHex(bytes: ByteArray): String {
        val sb = StringBuilder(bytes.size * 2)
        for (b in bytes) {
            sb.append(HEX[b.toInt() shr 4 and 0xf]).append(HEX[b.toInt() and 0xf])
        }
        return sb.toString()
    }

    /**
     * 取 value 的低 length 个字节，高位在前，如 long2Byte(300, 2) 为 [0x01, 0x2C]
     */
    fun long2Byte(value: Long, length: Int): ByteArray =
        ByteArray(length) { i -> (value shr (8 * (length - 1 - i))).toByte() }

    fun intToBytes(value: Int, length: Int): ByteArray = long2Byte(value.toLong(), length)
}
