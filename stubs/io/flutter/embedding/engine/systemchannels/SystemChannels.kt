// Stand-in for the Flutter embedding's key event and platform views channels.
package io.flutter.embedding.engine.systemchannels

class KeyEventChannel {
    fun interface EventResponseHandler {
        fun onFrameworkResponse(wasHandled: Boolean)
    }
}

class PlatformViewsChannel {
    fun interface PlatformViewBufferResized {
        fun run(size: PlatformViewBufferSize?)
    }

    class PlatformViewBufferSize(val width: Int, val height: Int)
}
