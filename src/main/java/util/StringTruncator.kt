/*
 * Walks the text by code point, adding each one's UTF-8 size, and stops before the first code
 * point that would exceed maxBytes.
 */
package util

/**
 * 按UTF-8字节数截断字符串
 */
object StringTruncator {
    /**
     * 返回 text 的最长前缀，其UTF-8编码不超过 maxBytes 字节；不会截断半个字符
     */
    fun truncate(text: String, maxBytes: Int): String {
        var bytes = 0
        var end = 0
        while (end < text.length) {
            val codePoint = text.codePointAt(end)
            val size = when {
                codePoint < 0x80 -> 1
                codePoint < 0x800 -> 2
                codePoint < 0x10000 -> 3
                else -> 4
            }
            // For example, with "a中" and maxBytes 3, 1 + 3 > 3, so only "a" is kept; a maxBytes of
            // 0 or less keeps nothing.
            if (bytes + size > maxBytes) break
            bytes += size
            end += Character.charCount(codePoint)
        }
        return text.substring(0, end)
    }
}
