// Stand-in for the Flutter embedding's message, event and method channels.
package io.flutter.plugin.common

class BasicMessageChannel {
    fun interface Reply<T> {
        fun reply(reply: T?)
    }
}

class EventChannel {
    /**
     * Lacks the real error and endOfStream.
     */
    fun interface EventSink {
        fun success(event: Any?)
    }
}

class MethodChannel {
    interface Result {
        fun success(result: Any?)
        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)
    }
}
