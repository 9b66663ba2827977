// Stand-in for App Check's debug provider, and for the App Check server that exchanges its debug
// tokens: the server issues a one-hour token for a debug token registered with it and refuses others.
package com.google.firebase.appcheck.debug.internal

import com.google.firebase.appcheck.AppCheckToken
import java.io.IOException
import java.util.UUID
import java.util.concurrent.Executor
import org.json.JSONObject

class DebugAppCheckProvider(val c: Executor, val b: AppCheckServer)

class ExchangeDebugTokenRequest(val debugToken: String) {
    fun toJsonString(): String = JSONObject().put("debugToken", debugToken).toString()
}

class AppCheckServer {
    val debugTokens: MutableSet<String> = mutableSetOf()

    /**
     * Answers in-process from debugTokens, where the real exchange calls the App Check server.
     */
    fun exchangeDebugToken(requestJson: String): AppCheckToken {
        if (JSONObject(requestJson).getString("debugToken") !in debugTokens) {
            throw IOException("Debug token is not registered")
        }
        return AppCheckToken(UUID.randomUUID().toString(), System.currentTimeMillis() + 3_600_000L)
    }
}
