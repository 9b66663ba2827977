// Stand-in for the Flutter embedding's logger.
package io.flutter

object Log {
    fun e(tag: String, message: String) {
        android.util.Log.e(tag, message)
    }
}
