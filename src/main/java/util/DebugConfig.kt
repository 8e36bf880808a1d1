package util

/**
 * 与 LogConfig.enabled 相同的日志开关
 */
object DebugConfig {
    val ON: Boolean get() = LogConfig.enabled
}
