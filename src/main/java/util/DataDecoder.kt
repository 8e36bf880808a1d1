/*
 * Drops only trailing zero bytes, then decodes UTF-8; zero bytes inside the text stay.
 */
package util

/**
 * 协议中的定长文本字段：UTF-8 文本，尾部以 0 补齐
 */
object DataDecoder {
    fun decode(bytes: ByteArray): String {
        var end = bytes.size
        while (end > 0 && bytes[end - 1] == 0.toByte()) end--
        return String(bytes, 0, end, Charsets.UTF_8)
    }
}
