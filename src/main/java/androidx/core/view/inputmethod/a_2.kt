/*
 * Implements one callback object that many platform and library interfaces can call. In the
 * methods that several interfaces share, the integer kind picks the branch, and delegate is cast
 * to whatever object that branch acts on. Interfaces used only once here ignore kind and cast
 * delegate directly. The instance keeps no state beyond its two constructor values, and every
 * change is made to fields of the delegate. If a kind is paired with a delegate of the wrong type,
 * the cast throws ClassCastException when the method runs, so callers must match kind to delegate
 * for the method that will be invoked.
 */
package androidx.core.view.inputmethod

import android.content.ClipData
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.View

import androidx.appcompat.widget.c_2
import androidx.core.view.ContentInfoCompat
import androidx.core.view.ViewCompat

import com.google.android.datatransport.Transformer
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer
import com.google.android.datatransport.runtime.scheduling.persistence.ClientHealthMetricsStore
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.appcheck.AppCheckToken
import com.google.firebase.appcheck.debug.internal.DebugAppCheckProvider
import com.google.firebase.appcheck.debug.internal.ExchangeDebugTokenRequest
import com.google.firebase.appcheck.internal.DefaultAppCheckTokenResult
import com.google.firebase.appcheck.internal.DefaultFirebaseAppCheck
import com.google.firebase.appcheck.internal.DefaultTokenRefresher
import com.google.firebase.appcheck.interop.InteropAppCheckTokenProvider
import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponent
import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponentDeferredProxy
import com.google.firebase.crashlytics.internal.CrashlyticsRemoteConfigListener
import com.google.firebase.crashlytics.internal.Logger
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.OnProgressListener
import com.google.firebase.firestore.auth.FirebaseAppCheckTokenProvider
import com.google.firebase.firestore.core.Transaction
import com.google.firebase.firestore.model.MutableDocument
import com.google.firebase.firestore.model.SnapshotVersion
import com.google.firebase.firestore.util.Assert
import com.google.firebase.inject.Deferred
import com.google.firebase.inject.Provider
import com.google.firebase.remoteconfig.FirebaseRemoteConfigInfo
import com.google.firebase.remoteconfig.b
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler
import com.google.firebase.remoteconfig.interop.FirebaseRemoteConfigInterop
import com.google.firebase.sessions.SessionEvent
import com.google.firebase.sessions.SessionEvents

import io.flutter.embedding.android.KeyboardManager
import io.flutter.embedding.engine.systemchannels.KeyEventChannel
import io.flutter.embedding.engine.systemchannels.PlatformViewsChannel
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel
import io.flutter.util.ViewUtils

import java.util.concurrent.TimeUnit

import kotlin.text.Charsets

import kotlinx.coroutines.CompletableDeferred

import org.json.JSONException
import org.json.JSONObject

/**
 * Shared callback whose behaviour is selected by [kind]; [delegate] is the object each callback acts on.
 */
class a_2(
    val kind : Int,
    val delegate : Any
    ) : 
    InputConnectionCompat.OnCommitContentListener,
    SynchronizationGuard.CriticalSection<Any?>,
    SuccessContinuation<Any?, Any?>,
    Transformer<Any?, Any>,
    Deferred.DeferredHandler<Any?>,
    Continuation<Any?, Any?>,
    KeyEventChannel.EventResponseHandler,
    BasicMessageChannel.Reply<Any?>,
    PlatformViewsChannel.PlatformViewBufferResized,
    OnProgressListener<Any>,
    OnCompleteListener<Any?>,
    OnFailureListener,
    ViewUtils.ViewVisitor {
        /**
         * Runs inside a synchronization guard. Kinds 1 and 3 return what the store call returns,
         * while kind 2 and every other kind return null after their side effects.
         */
        override fun execute(): Any? {
            return when (kind) {
                1 -> {
                    (delegate as ClientHealthMetricsStore).loadClientMetrics()
                }
                2 -> {
                    (delegate as Uploader).i.resetClientMetrics()
                    null
                }
                3 -> {
                    (delegate as EventStore).cleanUp()
                }
                else -> {
                    // Any kind other than 1, 2 or 3 treats delegate as a WorkInitializer and loads
                    // the active contexts through its field b. Each context is then passed to
                    // field c's schedule with the value 1.
                    val workInitializer = delegate as WorkInitializer
                    for (transportContext in workInitializer.b.loadActiveContexts()) {
                        workInitializer.c.schedule(transportContext, 1)
                    }
                    null
                }
            }

        }

        /**
         * Kinds 5 and 14 have their own branches. Every other kind falls through to the
         * debug-token exchange at the end, so for those kinds input must be a String or the cast
         * throws.
         */
        override fun then(input: Any?): Task<Any?> {
            when (kind) {
                5 -> {
                    val check = delegate as DefaultFirebaseAppCheck
                    val appCheckToken = input as AppCheckToken

                    check.i.execute(androidx.browser.trusted.c_2(9, check, appCheckToken))
                    // The token is stored in field n before any listener or subscriber is
                    // notified, so code that reads n during a notification sees the token being
                    // announced.
                    check.n = appCheckToken
                    check.f.maybeScheduleTokenRefresh(appCheckToken)

                    // Notify token listeners.
                    for (listener in check.d) {
                        listener.onAppCheckTokenChanged(appCheckToken)
                    }

                    // Listeners in field d receive the raw token and subscribers in field c
                    // receive a result built from it. Both loops run on the calling thread, in
                    // collection order.
                    val result = DefaultAppCheckTokenResult.constructFromAppCheckToken(appCheckToken)

                    for (subscriber in check.c) {
                        subscriber.onAppCheckTokenChanged(result)
                    }
                    // Returns an already completed task, so a chained continuation goes on with
                    // the same token.
                    return Tasks.forResult<Any?>(appCheckToken)
                }
                /**
                 * RemoteConfig
                 */
                14 -> {
                    // Kind 14 ignores input and returns the delegate fetch response as a completed
                    // task.
                    val fetchResponse = delegate as ConfigFetchHandler.FetchResponse
                    return Tasks.forResult<Any?>(fetchResponse)
                }
            }
            // Wraps the input string in an exchange request and runs a b built from 3, the
            // provider and that request through Tasks.call on the provider's field c.
            return Tasks.call((delegate as DebugAppCheckProvider).c, b(3, delegate as DebugAppCheckProvider, ExchangeDebugTokenRequest(input as String)))
        }

        /**
         * Continuation over a finished task. Kinds 9, 10 and 12 act on the argument, and any other
         * kind reads the result of the delegate task instead.
         */
        @Suppress("UNCHECKED_CAST")
        override fun then(task: Task<Any?>): Any? {
            when (kind) {
                9 -> {
                    (delegate as Runnable).run()
                    // Returns a completed null task whatever the outcome of the input task.
                    return Tasks.forResult<Any?>(null)
                }
                10 -> {
                    val continuation = delegate as SuccessContinuation<Any?, Any?>
                    // Forwards a success to the wrapped continuation. A task that failed with
                    // exception E becomes a failed task carrying E, and a task with neither a
                    // result nor an exception is treated as canceled.
                    return if (task.isSuccessful) {
                        continuation.then(task.result)
                    } else if (task.exception != null) {
                        Tasks.forException<Any?>(task.exception!!)
                    } else {
                        Tasks.forCanceled<Any?>()
                    }
                }
                12 -> {
                    val mTransaction = delegate as Transaction

                    // Records a version for each document read. A found document uses its own
                    // version, a missing document uses NONE, and any other document type fails an
                    // assertion.
                    if (task.isSuccessful) {
                        var docs = task.result as List<MutableDocument>
                        for (doc in docs) {
                            var version: SnapshotVersion = SnapshotVersion.NONE
                            if (doc.isFoundDocument) {
                                version = doc.version
                            } else if (doc.isNoDocument) {
                                version = SnapshotVersion.NONE
                            } else {
                                throw Assert.fail("Unexpected document type in transaction: $doc")
                            }
                            // The first read of a key stores its version in field b, and any later
                            // read of the same key must match it. For example, a document first
                            // read at version 5 and then at version 6 throws ABORTED.
                            if (mTransaction.b.containsKey(doc.key)) {
                                if (!mTransaction.b.get(doc.key)!!.equals(doc.version)) {
                                    throw FirebaseFirestoreException(
                                        "Document version changed between two reads.",
                                        FirebaseFirestoreException.Code.ABORTED
                                    )
                                }
                            } else {
                                mTransaction.b.put(doc.key, version)
                            }
                        }
                    }
                    // Returns the original task unchanged, so a failed read passes through and no
                    // versions are recorded.
                    return task

                }
                else -> {
                    // Reading result on the delegate task throws if that task has not completed or
                    // has failed.
                    return (delegate as Task<FirebaseRemoteConfigInfo>).result
                }
            }
        }

        /**
         * Encodes the session event with the shared encoder, logs its type under the
         * FirebaseSessions tag, and returns the UTF-8 bytes of the encoded string.
         */
        override fun apply(input: Any?): Any {
            val sessionEvent = input as SessionEvent
            val encoded = SessionEvents.SESSION_EVENT_ENCODER.encode(sessionEvent)
            Log.d("FirebaseSessions", "Session Event Type: ${sessionEvent.eventType.name}")
            return encoded.toByteArray(Charsets.UTF_8)
        }

        /**
         * Passes content committed by an input method to the view held in delegate. Returns true
         * only when performReceiveContent leaves no remainder, meaning the view consumed all of
         * it.
         */
        override fun onCommitContent(
            inputContentInfo: InputContentInfoCompat,
            flags: Int,
            bundle: Bundle?
        ): Boolean {
            val view: View = delegate as View
            var bundle3: Bundle? = bundle
            // Permission is requested only on API 25 and above, and only when the grant-read flag
            // is set. If the request fails, the content is rejected before the view sees it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 &&
                flags and InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION != 0) {
                try {
                    inputContentInfo.requestPermission()
                } catch (e: Exception) {
                    Log.w(
                        "InputConnectionCompat",
                        "Can't insert content from IME; requestPermission() failed",
                        e
                    )
                    return false
                }
                // The unwrapped platform info is stored under a fixed key in a copy of the extras,
                // so the caller's bundle is never modified.
                var unwrap = inputContentInfo.unwrap() as Parcelable?
                bundle3 = if (bundle3 == null) {
                    Bundle()
                } else {
                    Bundle(bundle3)
                }
                bundle3.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", unwrap)
            }
            // Builds a single-item clip holding the content URI and the input's description. The
            // link URI and the extras are attached to the built content info.
            val clipData = ClipData(
                inputContentInfo.description,
                ClipData.Item(inputContentInfo.contentUri)
            )
            val receiveContent = clipData?.let {
                ContentInfoCompat.Builder(it, ContentInfoCompat.SOURCE_INPUT_METHOD).setLinkUri(inputContentInfo.linkUri).setExtras(
                    bundle3
                ).build()
            }?.let {
                ViewCompat.performReceiveContent(
                    view,
                    it
                )
            }
            return receiveContent == null
        }

    /**
     * Runs once a deferred provider becomes available. Each kind casts provider.get() to the type
     * its branch needs.
     */
    override fun handle(provider: Provider<Any?>) {
        when (kind) {
            7 ->{
                val proxy = delegate as CrashlyticsNativeComponentDeferredProxy
                Logger.getLogger().d("Crashlytics native component now available.")
                // Stores the now available native component through field b's set.
                proxy.b.set(provider.get() as CrashlyticsNativeComponent)
            }
            8 -> {
                val listener = delegate as CrashlyticsRemoteConfigListener

                val remoteConfigInterop = provider.get() as FirebaseRemoteConfigInterop

                // Subscribes the listener to rollout state under the fixed name "firebase".
                remoteConfigInterop.registerRolloutsStateSubscriber(
                    "firebase",
                    listener
                )
                Logger.getLogger().d("Registering RemoteConfig Rollouts subscriber")
            }
            else -> {
                val tokenProvider = delegate as FirebaseAppCheckTokenProvider

                // The provider is assigned and its listener attached under the same lock, so other
                // code locking tokenProvider never sees one without the other. A null provider leaves no
                // listener attached.
                synchronized(tokenProvider) {
                    tokenProvider.b = provider.get() as InteropAppCheckTokenProvider?
                    tokenProvider.b?.addAppCheckTokenListener(tokenProvider.d)
                }                                   
            }
        }
    }

    /**
     * Forwards each progress value unchanged to the event sink as a success event.
     */
    override fun onProgress(progress: Any) {
        (delegate as EventChannel.EventSink).success(progress)
    }

    /**
     * Completes the deferred from a finished task. The exception is checked first, so a failed
     * task never counts as canceled, and only a task with neither outcome completes with its
     * result.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onComplete(task: Task<Any?>) {
        (delegate as CompletableDeferred<Any?>).let {
            val ex = task.exception
            if (ex != null) {
                it.completeExceptionally(ex)
            } else if (task.isCanceled) {
                it.cancel()
            } else {
                it.complete(task.result)
            }
        }
    }



    /**
     * Cancels the pending refresh and reschedules it with a backoff in seconds kept in field e. A
     * value of -1 starts at 30, and the delay then doubles while the doubled value stays below
     * 960. For example the delays run 30, 60, 120, 240, 480, and then 480*2 is 960, which is not
     * below 960, so the delay becomes 960 and stays there.
     */
    override fun onFailure(e: Exception) {
        val refresher = delegate as DefaultTokenRefresher

        refresher.cancel()
        refresher.e =
            if (refresher.e == -1L) {
                30
            } else if (refresher.e * 2 < 960L) {
                refresher.e * 2
            } else {
                960L
            }
        // Schedules a c_2 built from 9 and the refresher on executor field c after e seconds, and
        // keeps the returned handle in field d.
        refresher.d = refresher.c.schedule(c_2(9, refresher),refresher.e, TimeUnit.SECONDS)

    }

    /**
     * Passes the framework's handled flag straight to the delegate callback.
     */
    override fun onFrameworkResponse(wasHandled: Boolean) {
        (delegate as KeyboardManager.Responder.OnKeyEventHandledCallback).onKeyEventHandled(wasHandled)
    }

    /**
     * A null reply counts as unhandled. So does a JSON reply whose handled key is missing or not
     * boolean, because getBoolean then throws JSONException, which is logged.
     */
    override fun reply(reply: Any?) {
        val handler = delegate as KeyEventChannel.EventResponseHandler
        var isEventHandled = false


        if (reply != null) {
            try {
                val replyJSON = reply as JSONObject
                isEventHandled = replyJSON.getBoolean("handled")
            } catch (e: JSONException) {
                io.flutter.Log.e("KeyEventChannel", "Unable to unpack JSON message: $e")
            }

        }
        handler.onFrameworkResponse(isEventHandled)
    }

    /**
     * A null size reports an error to the pending method call. Otherwise the width and height are
     * returned as doubles in a map.
     */
    override fun run(size: PlatformViewsChannel.PlatformViewBufferSize?) {
        val result = delegate as MethodChannel.Result
        if (size == null) {
            result.error("error", "Failed to resize the platform view", null)
        } else {
            val platformViewSize: MutableMap<String, Any> = HashMap()
            platformViewSize["width"] = size.width.toDouble()
            platformViewSize["height"] = size.height.toDouble()
            result.success(platformViewSize)
        }
    }

    /**
     * Returns true if the child is an instance of any class in the delegate array, and false when
     * none match or the array is empty.
     */
    @Suppress("UNCHECKED_CAST")
    override fun run(child : View): Boolean {
        val arr = delegate as Array<Class<*>>
        for (i in arr.indices) {
            if (arr[i].isInstance(child)) {
                return true
            }
        }
        return false
    }
}
