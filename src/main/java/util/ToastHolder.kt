/*
 * One shared slot for the current Toast; null until one is stored.
 */
package util

import android.widget.Toast

/**
 * 当前显示的提示，新提示出现前取消旧的
 */
object ToastHolder {
    var toast: Toast? = null
}
