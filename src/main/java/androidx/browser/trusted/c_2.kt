/*
 * Persists a new App Check token: run casts delegate to DefaultFirebaseAppCheck and value to
 * AppCheckToken, then hands the token to the app check's StorageHelper g, which writes it to
 * shared preferences.
 */
package androidx.browser.trusted

import com.google.firebase.appcheck.AppCheckToken
import com.google.firebase.appcheck.internal.DefaultFirebaseAppCheck

/**
 * Shared runnable whose behaviour is selected by [kind]; [delegate] is the object it acts on and
 * [value] what it hands over.
 */
class c_2(
    val kind : Int,
    val delegate : Any,
    val value : Any
    ) : Runnable {
        override fun run() {
            // Kind 9: a new App Check token is persisted off the caller's thread, so it survives
            // a restart.
            (delegate as DefaultFirebaseAppCheck).g.saveAppCheckToken(value as AppCheckToken)
        }
}
