/*
 * Checks that AuthExpiredInterceptor emits on SessionExpiredCenter.expired for an HTTP 401 and for
 * a JSON envelope whose code is 401, and for nothing else. signalsFor sends each canned answer
 * through a real OkHttp client to a MockWebServer and counts the emissions.
 */
package com.privovia.translator.data.remote

import com.privovia.translator.data.session.SessionExpiredCenter
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// Under Robolectric like every test here: OkHttp outside the sandbox would find android-all and fail.
@RunWith(RobolectricTestRunner::class)
class InterceptorTest {
    /** How many expiry signals the answers give, one call each. */
    private fun signalsFor(vararg answers: MockResponse): Int = runBlocking {
        val center = SessionExpiredCenter()
        var signals = 0
        // UNDISPATCHED subscribes the collector at once, before the first call, so no early signal
        // is missed.
        val collector = launch(start = CoroutineStart.UNDISPATCHED) { center.expired.collect { signals++ } }
        val client = OkHttpClient.Builder().addInterceptor(AuthExpiredInterceptor(center)).build()
        MockWebServer().use { server ->
            answers.forEach { server.enqueue(it) }
            repeat(answers.size) {
                // Reading and closing the body frees the connection before the next queued answer.
                client.newCall(Request.Builder().url(server.url("/")).build()).execute().use { it.body!!.string() }
                // runBlocking has one thread; yielding lets the collector count any signal before
                // the next call.
                yield()
            }
        }
        // collect never ends by itself, so without this runBlocking would wait forever.
        collector.cancel()
        signals
    }

    @Test fun http401AndEnvelope401SignalExpiry() {
        assertEquals(2, signalsFor(
            MockResponse().setResponseCode(401),
            MockResponse().setBody("""{"code":401,"message":"expired"}"""),
        ))
    }

    @Test fun otherAnswersDoNotSignal() {
        // A body that isn't JSON must neither signal nor fail the call.
        assertEquals(0, signalsFor(
            MockResponse().setBody("""{"code":200,"data":null}"""),
            MockResponse().setBody("not json"),
            // Only a successful response has its body read.
            MockResponse().setResponseCode(500).setBody("""{"code":401}"""),
        ))
    }
}
