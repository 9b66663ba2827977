// Stand-in for Firestore's App Check token provider: its listener keeps the latest token.
package com.google.firebase.firestore.auth

import com.google.firebase.appcheck.interop.AppCheckTokenListener
import com.google.firebase.appcheck.interop.InteropAppCheckTokenProvider

/**
 * The real one takes a deferred provider.
 */
class FirebaseAppCheckTokenProvider {
    var b: InteropAppCheckTokenProvider? = null

    @Volatile
    var currentToken: String? = null

    val d = AppCheckTokenListener { currentToken = it.token }
}
