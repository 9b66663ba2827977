// Stand-in for App Check's public API: the token, its provider and the listener on it.
package com.google.firebase.appcheck

import com.google.android.gms.tasks.Task

class AppCheckToken(val token: String, val expireTimeMillis: Long)

fun interface AppCheckProvider {
    fun getToken(): Task<AppCheckToken>
}

/**
 * The real one declares many abstract methods.
 */
abstract class FirebaseAppCheck {
    fun interface AppCheckListener {
        fun onAppCheckTokenChanged(token: AppCheckToken)
    }
}
