/*
 * Exchanges a debug token inside a Callable: call casts delegate to DebugAppCheckProvider and
 * value to ExchangeDebugTokenRequest, sends the request's JSON to the provider's server b and
 * returns the token it issues.
 */
package com.google.firebase.remoteconfig

import com.google.firebase.appcheck.debug.internal.DebugAppCheckProvider
import com.google.firebase.appcheck.debug.internal.ExchangeDebugTokenRequest
import java.util.concurrent.Callable

/**
 * Shared callable whose behaviour is selected by [kind]; [delegate] is the object it acts on and
 * [value] what it hands over.
 */
class b(
    val kind : Int,
    val delegate : Any,
    val value : Any
    ) : Callable<Any?> {
        override fun call(): Any? {
            // Kind 3: the debug token is exchanged with the App Check server for an App Check
            // token, which becomes the task's result.
            val provider = delegate as DebugAppCheckProvider
            // An exception from exchangeDebugToken, such as IOException for an unregistered token,
            // is not caught and leaves call.
            return provider.b.exchangeDebugToken((value as ExchangeDebugTokenRequest).toJsonString())
        }
}
