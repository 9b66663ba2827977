// Stand-in for App Check's interop API, through which other Firebase parts get tokens.
package com.google.firebase.appcheck.interop

import com.google.firebase.appcheck.internal.DefaultAppCheckTokenResult

fun interface AppCheckTokenListener {
    fun onAppCheckTokenChanged(tokenResult: DefaultAppCheckTokenResult)
}

/**
 * Lacks the real getToken and removeAppCheckTokenListener.
 */
interface InteropAppCheckTokenProvider {
    fun addAppCheckTokenListener(listener: AppCheckTokenListener)
}
