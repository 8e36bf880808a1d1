/*
 * Process-wide mutable flag that starts off and stays off until set.
 */
package util

/**
 * SDK日志开关
 */
object LogConfig {
    var enabled = false
}
