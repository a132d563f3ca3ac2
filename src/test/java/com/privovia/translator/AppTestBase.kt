/*
 * Base for the app's Robolectric tests: it runs the real application and activity and routes their
 * HTTP calls to a MockWebServer. The dispatcher records each request and answers from a map keyed
 * "METHOD path", falling back to 404, so routes may be set before or after launch and changed
 * mid-test. launch can pre-store a sign-in and an open session, and every scenario it opens is
 * closed after the test. The text helpers wait up to five seconds for nodes found by displayed
 * text or label.
 */
package com.privovia.translator

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The app as TranslatorApp builds it, started from MainActivity, against a MockWebServer on the
 * port of BuildConfig.SERVER_URL. Tests route "METHOD /path" to answers and read what was sent.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h720dp")
abstract class AppTestBase {
    @get:Rule val compose = createEmptyComposeRule()
    val server = MockWebServer()
    /**
     * Concurrent collections because the server's dispatcher thread writes while the test thread
     * reads.
     */
    private val routes = ConcurrentHashMap<String, MockResponse>()
    val requests = CopyOnWriteArrayList<RecordedRequest>()
    /**
     * A getter, not a field, so each use reads the container of the application Robolectric set up
     * for the current test.
     */
    val container get() = ApplicationProvider.getApplicationContext<TranslatorApp>().container

    @Before fun startServer() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // Every request is recorded, even unanswered ones; the key uses the encoded path
                // without the query, so GET /a?x=1 matches route "GET /a".
                requests += request
                return routes["${request.method} ${request.requestUrl!!.encodedPath}"] ?: MockResponse().setResponseCode(404)
            }
        }
        // Binds the port BuildConfig.SERVER_URL names, so the app reaches this server unchanged;
        // it must be listening before launch.
        server.start(BuildConfig.SERVER_URL.toHttpUrl().port)
        // DataStore keeps one instance per process, so the last test's sign-in is cleared here.
        runBlocking { container.tokenStore.clear(); container.currentSessionStore.set(null) }
    }

    private val launched = mutableListOf<ActivityScenario<MainActivity>>()

    @After fun stop() {
        launched.forEach { it.close() }
        server.shutdown()
    }

    /**
     * Wraps data in the success envelope; the default "null" suits calls whose answer is unused,
     * e.g. ok("POST /x") sends {"code":200,"message":"ok","data":null}.
     */
    fun ok(route: String, data: String = "null") = answer(route, """{"code":200,"message":"ok","data":$data}""")
    fun answer(route: String, body: String, status: Int = 200) {
        routes[route] = MockResponse().setResponseCode(status).setBody(body)
    }
    fun sent(route: String) = requests.filter { "${it.method} ${it.requestUrl!!.encodedPath}" == route }

    /**
     * Stores sign-in and session before the activity starts, so the first screen already reflects
     * them; the tokens saved are "token-" and "refresh-" followed by the user name.
     */
    fun launch(user: String? = null, session: String? = null): ActivityScenario<MainActivity> {
        runBlocking {
            if (user != null) container.tokenStore.save("token-$user", "refresh-$user", user)
            if (session != null) container.currentSessionStore.set(session)
        }
        return ActivityScenario.launch(MainActivity::class.java).also { launched += it }
    }

    /** The host plays any file; returns the bytes of each file played. */
    fun speakerOn(): List<ByteArray> {
        val played = CopyOnWriteArrayList<ByteArray>()
        ShadowMediaPlayer.setMediaInfoProvider {
            // Each play reads the single cache file whose name starts with tts; single throws when
            // there is none or more than one.
            played += ApplicationProvider.getApplicationContext<TranslatorApp>().cacheDir.listFiles()!!.single { it.name.startsWith("tts") }.readBytes()
            ShadowMediaPlayer.MediaInfo(100, 0)
        }
        return played
    }

    /**
     * waitUntil fails the test after 5 seconds; substring allows partial matches.
     */
    fun waitFor(text: String, substring: Boolean = false) = compose.waitUntil(5_000) {
        compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
    }
    fun waitGone(text: String) = compose.waitUntil(5_000) {
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty()
    }
    fun click(text: String) = compose.onNodeWithText(text).performClick()
    fun type(label: String, value: String) = compose.onNodeWithText(label).performTextInput(value)
}
