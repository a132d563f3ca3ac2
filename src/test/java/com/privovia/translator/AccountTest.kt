/*
 * Covers sign-up, sign-in, sign-out and forced sign-out. Each test drives the real app through
 * AppTestBase, answers the auth routes with a fixed token pair or a refusal, then checks both the
 * screen text and what tokenStore holds. Refusals arrive as JSON bodies carrying an error code
 * under HTTP 200 unless a status is given, and the app must show the body's message.
 */
package com.privovia.translator

import android.Manifest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class AccountTest : AppTestBase() {
    private val token = """{"accessToken":"a1","refreshToken":"r1"}"""

    @Test fun startAsksForTheMicrophoneAndShowsLoginOrTheSignedInScreen() {
        launch().onActivity { activity ->
            assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).lastRequestedPermission.requestedPermissions.single())
        }
        waitFor("注册")
        // Saving tokens while the app is already showing the login page must switch it to the
        // signed-in page by itself, with no tap.
        runBlocking { container.tokenStore.save("t", "r", "alice") }
        waitFor("退出")
        waitFor("alice")
    }

    @Test fun registerSavesTheTokensAndARefusalShowsTheServersMessage() {
        answer("POST /api/v1/auth/register", """{"code":409,"message":"用户名已被注册"}""")
        launch()
        type("用户名", "alice")
        type("密码", "pw")
        click("注册")
        waitFor("用户名已被注册")
        // A refused register stores no username; the same tap then succeeds once the route is
        // answered with the token pair.
        assertNull(runBlocking { container.tokenStore.currentUsername() })

        ok("POST /api/v1/auth/register", token)
        click("注册")
        waitFor("退出")
        assertEquals("a1", runBlocking { container.tokenStore.currentAccess() })
        val request = sent("POST /api/v1/auth/register").last()
        assertEquals("""{"username":"alice","password":"pw"}""", request.body.readUtf8())
        // Nobody was signed in, so no Authorization header; the version headers go on every call.
        assertNull(request.getHeader("Authorization"))
        assertEquals("5", request.getHeader("X-App-Version-Code"))
    }

    @Test fun aWrongPasswordShowsTheMessageThenTheRightOneSignsIn() {
        answer("POST /api/v1/auth/login", """{"code":400,"message":"用户名或密码错误"}""")
        launch()
        type("用户名", "alice")
        type("密码", "bad")
        click("登录")
        waitFor("用户名或密码错误")
        assertNull(runBlocking { container.tokenStore.currentUsername() })
        ok("POST /api/v1/auth/login", token)
        click("登录")
        waitFor("alice")
    }

    @Test fun logoutShowsLoginAndTheNextAccountSeesNoneOfTheLastOnesRows() {
        // Starts signed in and adds a local history line for that account; after signing out and
        // in as another account, history must be empty.
        launch(user = "alice")
        runBlocking { container.historyRepository.addLocal("zh", "en", "你好", "hello") }
        click("退出")
        waitFor("登录")
        assertNull(runBlocking { container.tokenStore.currentAccess() })
        ok("POST /api/v1/auth/login", token)
        type("用户名", "bob")
        type("密码", "pw")
        click("登录")
        waitFor("bob")
        assertTrue(runBlocking { container.historyRepository.history.first() }.isEmpty())
    }

    @Test fun aCallAnswered401SignsOutWithTheBearerTokenSent() {
        // The only case with a real HTTP 401; languageRepository.list is wrapped in runCatching
        // because the point is the sign-out it triggers, not its result.
        answer("GET /api/v1/languages", """{"code":401,"message":"未登录或登录已失效"}""", status = 401)
        launch(user = "alice")
        waitFor("退出")
        runBlocking { runCatching { container.languageRepository.list() } }
        waitFor("登录已失效，请重新登录")
        assertNull(runBlocking { container.tokenStore.currentUsername() })
        // The bearer value is the access token launch saved, "token-" followed by the user name.
        assertEquals("Bearer token-alice", sent("GET /api/v1/languages").single().getHeader("Authorization"))
    }
}
