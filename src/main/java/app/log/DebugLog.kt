package app.log

import android.util.Log

/**
 * The app's one debug logger. Every call logs at debug level under the tag "dralalia";
 * the calls carry no message of their own.
 */
object DebugLog {
    private const val TAG = "dralalia"

    val logger: DebugLog get() = this

    fun log() = Log.d(TAG, "")
    fun log(first: Any?, second: Any?) = Log.d(TAG, "$first $second")
    fun debug() = log()
    fun error() = log()
    fun trace() = log()
    fun logError() = log()
    fun logInfo() = log()
}
