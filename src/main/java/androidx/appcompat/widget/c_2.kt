/*
 * Runs a scheduled App Check token refresh: run asks the refresher's app check for a token through
 * its provider h. It then attaches a_2 kind 5 for success and a_2 kind 11 for failure, both on the
 * app check's executor i.
 */
package androidx.appcompat.widget

import androidx.core.view.inputmethod.a_2
import com.google.android.gms.tasks.Task
import com.google.firebase.appcheck.internal.DefaultTokenRefresher

/**
 * Shared runnable whose behaviour is selected by [kind]; [delegate] is the object it acts on.
 */
class c_2(
    val kind : Int,
    val delegate : Any
    ) : Runnable {
        /**
         * Task<AppCheckToken> is cast to Task<Any?> so the a_2 continuations fit, and erased
         * generics make that cast unchecked.
         */
        @Suppress("UNCHECKED_CAST")
        override fun run() {
            // Kind 9: a scheduled refresh fetches a new token from the provider. Success goes
            // through the app check like any new token; failure makes the refresher back off.
            val refresher = delegate as DefaultTokenRefresher
            val check = refresher.a
            (check.h.getToken() as Task<Any?>)
                .onSuccessTask(check.i, a_2(5, check))
                .addOnFailureListener(check.i, a_2(11, refresher))
        }
}
