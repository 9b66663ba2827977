// Stand-in for App Check's internals: the app check itself, its token refresher and its storage.
package com.google.firebase.appcheck.internal

import android.content.Context
import androidx.appcompat.widget.c_2
import com.google.firebase.appcheck.AppCheckProvider
import com.google.firebase.appcheck.AppCheckToken
import com.google.firebase.appcheck.FirebaseAppCheck
import com.google.firebase.appcheck.interop.AppCheckTokenListener
import com.google.firebase.appcheck.interop.InteropAppCheckTokenProvider
import java.util.concurrent.Executor
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

class DefaultAppCheckTokenResult(val token: String) {
    companion object {
        fun constructFromAppCheckToken(token: AppCheckToken) = DefaultAppCheckTokenResult(token.token)
    }
}

class DefaultFirebaseAppCheck(
    val h: AppCheckProvider,
    val i: Executor,
    val g: StorageHelper,
    scheduler: ScheduledExecutorService
) : FirebaseAppCheck(), InteropAppCheckTokenProvider {
    val c = mutableListOf<AppCheckTokenListener>()
    val d = mutableListOf<FirebaseAppCheck.AppCheckListener>()
    val f = DefaultTokenRefresher(this, scheduler)
    var n: AppCheckToken? = null

    override fun addAppCheckTokenListener(listener: AppCheckTokenListener) {
        c.add(listener)
    }
}

class DefaultTokenRefresher(val a: DefaultFirebaseAppCheck, val c: ScheduledExecutorService) {
    var d: ScheduledFuture<*>? = null
    var e = -1L

    fun cancel() {
        d?.cancel(false)
    }

    fun maybeScheduleTokenRefresh(token: AppCheckToken) {
        // A new token ends any backoff; the next fetch is due when it expires.
        e = -1L
        cancel()
        // Fires at expiry itself, while the real refresher schedules its refresh ahead of expiry.
        d = c.schedule(c_2(9, this), maxOf(0L, token.expireTimeMillis - System.currentTimeMillis()), TimeUnit.MILLISECONDS)
    }
}

class StorageHelper(context: Context) {
    private val prefs = context.getSharedPreferences("com.google.firebase.appcheck.store", Context.MODE_PRIVATE)

    fun saveAppCheckToken(token: AppCheckToken) {
        prefs.edit().putString("token", token.token).putLong("expireTimeMillis", token.expireTimeMillis).apply()
    }
}
