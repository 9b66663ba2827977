/*
 * Robolectric tests that build a_2 with each kind, and c_2 with kind 9, around stub classes, then
 * check the result, side effects and listener calls each one must produce. appCheck builds a
 * DefaultFirebaseAppCheck whose provider always answers with the given task, so the token and
 * refresh paths run without a network. Tests that use kind 0 differ only in the delegate they pass
 * and the interface method they call.
 */
package androidx.core.view.inputmethod

import android.content.ClipDescription
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.c_2
import androidx.core.view.ContentInfoCompat
import androidx.core.view.ViewCompat
import com.google.android.datatransport.runtime.TransportContext
import com.google.android.datatransport.runtime.scheduling.jobscheduling.*
import com.google.android.datatransport.runtime.scheduling.persistence.*
import com.google.android.gms.tasks.*
import com.google.firebase.appcheck.*
import com.google.firebase.appcheck.debug.internal.*
import com.google.firebase.appcheck.interop.AppCheckTokenListener
import com.google.firebase.appcheck.internal.*
import com.google.firebase.crashlytics.internal.*
import com.google.firebase.firestore.*
import com.google.firebase.firestore.auth.FirebaseAppCheckTokenProvider
import com.google.firebase.firestore.core.Transaction
import com.google.firebase.firestore.model.*
import com.google.firebase.inject.Provider
import com.google.firebase.remoteconfig.FirebaseRemoteConfigInfo
import com.google.firebase.remoteconfig.internal.*
import com.google.firebase.remoteconfig.interop.FirebaseRemoteConfigInterop
import com.google.firebase.sessions.*
import io.flutter.embedding.android.KeyboardManager
import io.flutter.embedding.engine.systemchannels.*
import io.flutter.plugin.common.*
import java.io.IOException
import java.util.Date
import java.util.concurrent.*
import kotlinx.coroutines.CompletableDeferred
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class A2Test {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Refreshes that the refresher schedules land here, and stop() cancels them with shutdownNow
     * after each test.
     */
    private val scheduler = ScheduledThreadPoolExecutor(1)
    /**
     * Expires 3,600,000 ms, one hour, after the test instance is built.
     */
    private val token = AppCheckToken("t", System.currentTimeMillis() + 3_600_000L)
    private val contexts = listOf(TransportContext("a"), TransportContext("b"))
    private var resets = 0
    private val metrics = object : ClientHealthMetricsStore {
        override fun loadClientMetrics() = "metrics"
        override fun resetClientMetrics() { resets++ }
    }
    private val events = object : EventStore {
        override fun cleanUp() = 4
        override fun loadActiveContexts() = contexts
    }

    // A direct executor keeps the app check's background work on the test's thread.
    private fun appCheck(fetched: Task<AppCheckToken>) = DefaultFirebaseAppCheck(
        AppCheckProvider { fetched }, Executor(Runnable::run), StorageHelper(app), scheduler)

    private fun Any?.task() = this as Task<*>

    @After fun stop() { scheduler.shutdownNow() }

    @Test fun executeLoadsClientMetrics() = assertEquals("metrics", a_2(1, metrics).execute())

    @Test fun executeResetsUploaderMetrics() {
        // Must return null and reset the Uploader's store i exactly once.
        assertNull(a_2(2, Uploader(metrics)).execute())
        assertEquals(1, resets)
    }

    @Test fun executeCleansUpEventStore() = assertEquals(4, a_2(3, events).execute())

    @Test fun executeSchedulesActiveContextsAgain() {
        val scheduled = mutableListOf<Any>()
        // Each active context must be scheduled once with attempt 1, in the order
        // loadActiveContexts gives.
        a_2(4, WorkInitializer(events, WorkScheduler { context, attempt -> scheduled += context to attempt })).execute()
        assertEquals(contexts.map { it to 1 }, scheduled)
    }

    @Test fun newAppCheckTokenIsSavedSetAndBroadcast() {
        val check = appCheck(Tasks.forResult(token))
        val told = mutableListOf<Any>()
        // AppCheckListeners must see the token already in check.n and must run before interop
        // listeners, which record the token string, hence [token, "t"].
        check.d += FirebaseAppCheck.AppCheckListener { assertSame(it, check.n); told += it }
        check.c += AppCheckTokenListener { told += it.token }
        assertSame(token, a_2(5, check).then(token as Any?).result)
        assertEquals(listOf(token, "t"), told)
        // SharedPreferences.apply updates the in-memory values at once, so this read sees the save
        // without waiting for the disk write.
        assertEquals("t", app.getSharedPreferences("com.google.firebase.appcheck.store", 0).getString("token", null))
        // The refresh is due at expiry, just under 60 minutes away; getDelay truncates that to 59,
        // and the range leaves slack.
        assertTrue(check.f.d!!.getDelay(TimeUnit.MINUTES) in 58..60)
    }

    @Test fun fetchContinuesWithFetchResponse() {
        val response = ConfigFetchHandler.FetchResponse.forLocalStorageUsed(Date())
        // Kind 14 must yield the FetchResponse it holds, whatever container then receives.
        assertSame(response, a_2(14, response).then(ConfigContainer.newBuilder().build() as Any?).result)
    }

    @Test fun debugTokenIsExchangedOnlyWhenRegistered() {
        // Only "secret" is registered, and provider.c runs work inline on this thread.
        val provider = DebugAppCheckProvider(Executor(Runnable::run), AppCheckServer().apply { debugTokens += "secret" })
        assertTrue((a_2(6, provider).then("secret" as Any?).result as AppCheckToken).expireTimeMillis > System.currentTimeMillis())
        // An unregistered token must fail the task with the server's IOException rather than
        // throw.
        assertTrue(a_2(6, provider).then("other" as Any?).exception is IOException)
    }

    @Test fun runnableRunsThenResolvesToNull() {
        var runs = 0
        // Even after a failed input, the Runnable must run exactly once and the task must succeed
        // with null.
        assertNull(a_2(9, Runnable { runs++ }).then(Tasks.forException<Any?>(Exception())).task().result)
        assertEquals(1, runs)
    }

    @Test fun successContinuationChainsOnlyOnSuccess() {
        // The continuation runs only on success; a failure keeps the same exception and a
        // cancellation stays cancelled.
        val next = a_2(10, SuccessContinuation<Any?, Any?> { Tasks.forResult("$it!") })
        assertEquals("a!", next.then(Tasks.forResult<Any?>("a")).task().result)
        val e = Exception()
        assertSame(e, next.then(Tasks.forException<Any?>(e)).task().exception)
        assertTrue(next.then(Tasks.forCanceled<Any?>()).task().isCanceled)
    }

    @Test fun transactionRecordsReadVersions() {
        val transaction = Transaction()
        val a = DocumentKey("docs/a")
        val b = DocumentKey("docs/b")
        fun read(key: DocumentKey, version: Long, found: Boolean, missing: Boolean) = a_2(12, transaction)
            .then(Tasks.forResult<Any?>(listOf(MutableDocument(key, SnapshotVersion(version), found, missing))))
        val failed = Tasks.forException<Any?>(Exception())
        // A failed read task must come back as the same object and record nothing.
        assertSame(failed, a_2(12, transaction).then(failed))
        read(a, 7, true, false)
        read(b, 3, false, true)
        read(a, 7, true, false)
        // The missing document b is recorded as NONE, and the repeat read of a at version 7 is
        // accepted.
        assertEquals(mapOf(a to SnapshotVersion(7), b to SnapshotVersion.NONE), transaction.b)
        // Document a moved from version 7 to 8 during the transaction, so then must throw ABORTED
        // instead of returning a failed task.
        val changed = assertThrows(FirebaseFirestoreException::class.java) { read(a, 8, true, false) }
        assertEquals(FirebaseFirestoreException.Code.ABORTED, changed.code)
        // A document that is neither found nor missing must throw AssertionError.
        assertThrows(AssertionError::class.java) { read(a, 7, false, false) }
    }

    @Test fun readsRemoteConfigInfo() {
        val info = object : FirebaseRemoteConfigInfo {
            override fun getFetchTimeMillis() = 5L
            override fun getLastFetchStatus() = -1
            override fun getConfigSettings() = TODO()
        }
        // Kind 13 returns the info from its own task directly, unwrapped, whatever then receives.
        assertSame(info, a_2(13, Tasks.forResult(info)).then(Tasks.forResult<Any?>(null)))
    }

    @Test fun sessionEventIsEncodedAsUtf8Json() {
        val bytes = a_2(0, Any()).apply(SessionEvent(EventType.SESSION_START, "s1")) as ByteArray
        assertEquals("s1", JSONObject(String(bytes, Charsets.UTF_8)).getString("sessionId"))
    }

    @Test fun committedContentReachesView() {
        val info = InputContentInfoCompat(Uri.parse("content://images/1"), ClipDescription("image", arrayOf("image/png")), null)
        var received: ContentInfoCompat? = null
        val view = View(app)
        ViewCompat.setOnReceiveContentListener(view, arrayOf("image/*")) { _, payload -> received = payload; null }
        assertTrue(a_2(0, view).onCommitContent(info, 0, null))
        assertEquals(info.contentUri, received!!.clip.getItemAt(0).uri)
        assertNull(received!!.extras)
        // Flag 1 asks for permission first and hands the content info on in the extras.
        assertTrue(a_2(0, view).onCommitContent(info, 1, null))
        assertTrue(received!!.extras!!.containsKey("androidx.core.view.extra.INPUT_CONTENT_INFO"))
        // A view with no receive-content listener must report false.
        assertFalse(a_2(0, View(app)).onCommitContent(info, 0, null))
    }

    @Test fun nativeComponentIsStoredOnProxy() {
        val proxy = CrashlyticsNativeComponentDeferredProxy()
        val native = object : CrashlyticsNativeComponent {}
        // The component from the Provider must end up in the proxy's AtomicReference b.
        a_2(7, proxy).handle(Provider { native })
        assertSame(native, proxy.b.get())
    }

    @Test fun crashlyticsSubscribesToRollouts() {
        val listener = CrashlyticsRemoteConfigListener()
        val subscribed = mutableListOf<Any>()
        // The listener itself must be subscribed under "firebase", exactly once.
        a_2(8, listener).handle(Provider { FirebaseRemoteConfigInterop { namespace, subscriber -> subscribed += namespace to subscriber } })
        assertEquals(listOf("firebase" to listener), subscribed)
    }

    @Test fun firestoreTokenProviderAttachesListener() {
        val firestore = FirebaseAppCheckTokenProvider()
        val check = appCheck(Tasks.forResult(token))
        // Kind 15 should attach listener d to the app check, so the token later passed through
        // kind 5 reaches currentToken.
        a_2(15, firestore).handle(Provider { check })
        a_2(5, check).then(token as Any?)
        assertEquals("t", firestore.currentToken)
        val none = FirebaseAppCheckTokenProvider()
        // A null App Check from the Provider must leave b unset.
        a_2(15, none).handle(Provider { null })
        assertNull(none.b)
    }

    @Test fun progressGoesToEventSink() {
        val sent = mutableListOf<Any?>()
        val progress = Any()
        // The progress value must reach success once, unchanged.
        a_2(0, EventChannel.EventSink { sent += it }).onProgress(progress)
        assertEquals(listOf(progress), sent)
    }

    @Test fun taskCompletesDeferred() {
        val e = Exception()
        val done = List(3) { CompletableDeferred<Any?>() }
        a_2(0, done[0]).onComplete(Tasks.forResult("r"))
        a_2(0, done[1]).onComplete(Tasks.forException(e))
        // A failure must keep the same exception, and a cancellation must cancel the deferred.
        a_2(0, done[2]).onComplete(Tasks.forCanceled())
        assertEquals("r", done[0].getCompleted())
        assertSame(e, done[1].getCompletionExceptionOrNull())
        assertTrue(done[2].isCancelled)
    }

    @Test fun failedRefreshBacksOffUntilTokenArrives() {
        val refresher = appCheck(Tasks.forResult(token)).f
        // Each failure must cancel the pending refresh and double e, in seconds, from 30 up to a
        // cap of 960.
        val delays = List(7) {
            val pending = refresher.d
            a_2(11, refresher).onFailure(Exception())
            assertTrue(pending?.isCancelled ?: true)
            refresher.e
        }
        assertEquals(listOf(30L, 60, 120, 240, 480, 960, 960), delays)
        // The seventh retry is 960 seconds out; truncation and elapsed time allow readings down to
        // 950.
        assertTrue(refresher.d!!.getDelay(TimeUnit.SECONDS) in 950..960)
        // Executor i runs inline and the provider's task is already complete, so the success path
        // finishes inside run: e returns to -1 and n gets the token.
        c_2(9, refresher).run()
        assertEquals(-1L, refresher.e)
        assertSame(token, refresher.a.n)
        val failing = appCheck(Tasks.forException(Exception())).f
        // A failing provider starts a fresh refresher's backoff at 30 seconds.
        c_2(9, failing).run()
        assertEquals(30L, failing.e)
    }

    @Test fun frameworkResponseGoesToKeyboardManager() {
        val answers = mutableListOf<Boolean>()
        a_2(0, KeyboardManager.Responder.OnKeyEventHandledCallback { answers += it }).onFrameworkResponse(true)
        assertEquals(listOf(true), answers)
    }

    @Test fun replyAnswersHandlerOnce() {
        val answers = mutableListOf<Boolean>()
        val reply = a_2(0, KeyEventChannel.EventResponseHandler { answers += it })
        // A "handled" of true answers true, while a null reply or one without "handled" answers
        // false.
        reply.reply(JSONObject().put("handled", true))
        reply.reply(null)
        reply.reply(JSONObject())
        assertEquals(listOf(true, false, false), answers)
    }

    @Test fun resizeAnswersSizeOrError() {
        val answers = mutableListOf<Any?>()
        val resized = a_2(0, object : MethodChannel.Result {
            override fun success(result: Any?) { answers += result }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { answers += errorCode }
        })
        // A size is answered as a map of doubles, so 3 becomes 3.0; a null size answers error with
        // code "error".
        resized.run(PlatformViewsChannel.PlatformViewBufferSize(3, 4))
        resized.run(null as PlatformViewsChannel.PlatformViewBufferSize?)
        assertEquals(listOf(mapOf("width" to 3.0, "height" to 4.0), "error"), answers)
    }

    @Test fun viewMatchesListedClasses() {
        // A view matches when it is an instance of any listed class.
        assertTrue(a_2(0, arrayOf(ImageView::class.java, TextView::class.java)).run(TextView(app)))
        assertFalse(a_2(0, arrayOf(ImageView::class.java)).run(TextView(app)))
    }
}
