package util

/**
 * SDK日志开关；其余名称为同一开关的别名
 */
object LogConfig {
    var enabled = false
    val isDebug: Boolean get() = enabled
    val IS_DEBUG_LOG: Boolean get() = enabled
    val debug: Boolean get() = enabled
}
