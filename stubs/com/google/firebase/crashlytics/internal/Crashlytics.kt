// Stand-in for Crashlytics' logger, native component proxy and Remote Config listener.
package com.google.firebase.crashlytics.internal

import android.util.Log
import com.google.firebase.remoteconfig.interop.rollouts.RolloutsState
import com.google.firebase.remoteconfig.interop.rollouts.RolloutsStateSubscriber
import java.util.concurrent.atomic.AtomicReference

class Logger {
    /**
     * Always logs, while the real Logger first checks that debug logging is enabled.
     */
    fun d(text: String) {
        Log.d("FirebaseCrashlytics", text)
    }

    companion object {
        private val DEFAULT_LOGGER = Logger()

        fun getLogger() = DEFAULT_LOGGER
    }
}

interface CrashlyticsNativeComponent

class CrashlyticsNativeComponentDeferredProxy {
    val b = AtomicReference<CrashlyticsNativeComponent?>()
}

class CrashlyticsRemoteConfigListener : RolloutsStateSubscriber {
    @Volatile
    var rolloutsState: RolloutsState? = null

    override fun onRolloutsStateChanged(rolloutsState: RolloutsState) {
        this.rolloutsState = rolloutsState
    }
}
