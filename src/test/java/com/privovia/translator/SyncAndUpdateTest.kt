/*
 * Covers sync and the update notice. Sync tests create one unsynced history line and one phrase
 * for the host account, answer push and pull, then check what was sent and what the local tables
 * hold. Update tests answer the version route and check whether a notice appears on the login
 * page.
 */
package com.privovia.translator

import com.privovia.translator.data.local.HistoryEntity
import com.privovia.translator.data.repository.ApiException
import androidx.compose.ui.test.onAllNodesWithText
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Sync and the update notice. */
class SyncAndUpdateTest : AppTestBase() {
    private val historyDao get() = container.database.historyDao()
    private val phraseDao get() = container.database.phraseDao()

    /**
     * Rows are written while signed in as host so they belong to that account, then the sign-in is
     * cleared so each test signs in its own way.
     */
    private fun unsyncedLineAndPhrase() = runBlocking {
        container.tokenStore.save("t", "r", "host")
        container.historyRepository.addLocal("zh", "en", "你好", "hello")
        container.phraseRepository.add("问候", "zh", "en", "再见", "bye")
        container.tokenStore.clear()
    }

    @Test fun syncPushesUnsyncedRowsThenKeepsOnlyNewPulledOnes() {
        unsyncedLineAndPhrase()
        // The pull answer echoes this one local clientId to check that a row already held is not
        // inserted twice.
        val held = runBlocking { historyDao.allClientIds("host").single() }
        ok("POST /api/v1/sync/push")
        ok("GET /api/v1/sync/pull", """{"history":[
            {"clientId":"$held","sourceLang":"zh","targetLang":"en","sourceText":"你好","translatedText":"hello"},
            {"clientId":"h2","sourceLang":"zh","targetLang":"ja","sourceText":"谢谢","translatedText":"ありがとう","createdAt":"7"}],
            "phrases":[{"clientId":"p2","category":"餐","sourceLang":"zh","targetLang":"en","sourceText":"早餐","translatedText":"breakfast","pinned":true,"pinnedAt":3}]}""")
        launch(user = "host")
        click("同步")
        // Two rows pushed, the line and the phrase; of the three rows pulled only the two new ones
        // are counted.
        waitFor("同步完成：上传 2 条，下载 2 条")
        val push = sent("POST /api/v1/sync/push").single().body.readUtf8()
        assertTrue(push, push.contains(""""clientId":"$held"""") && push.contains(""""sourceText":"再见""""))
        runBlocking {
            // The held clientId was not inserted again; pulled rows come in synced.
            assertEquals(listOf("hello", "ありがとう"), historyDao.observeAll("host").first().map { it.translatedText })
            assertEquals(emptyList<HistoryEntity>(), historyDao.unsynced("host"))
            // The pulled phrase is pinned, so it lists ahead of the local one.
            assertEquals(listOf("早餐", "再见"), container.phraseRepository.phrases.first().map { it.sourceText })
            assertTrue(phraseDao.unsynced("host").isEmpty())
        }
    }

    @Test fun aRefusedPushLeavesEveryRowUnsynced() {
        unsyncedLineAndPhrase()
        answer("POST /api/v1/sync/push", """{"code":500,"message":"服务器忙"}""")
        runBlocking { container.tokenStore.save("t", "r", "host") }
        // sync is called directly rather than through the screen, so the ApiException with the
        // server's message reaches the test.
        val error = runCatching { runBlocking { container.syncRepository.sync() } }.exceptionOrNull()
        assertEquals("服务器忙", (error as ApiException).message)
        runBlocking {
            assertEquals(1, historyDao.unsynced("host").size)
            assertEquals(1, phraseDao.unsynced("host").size)
        }
        // A refused push ends the sync before pull is requested.
        assertTrue(sent("GET /api/v1/sync/pull").isEmpty())
    }

    @Test fun aNewerVersionShowsItsNameAndLink() {
        ok("GET /api/v1/app/version", """{"versionCode":6,"versionName":"1.0.5","downloadUrl":"http://localhost/app.apk"}""")
        launch()
        waitFor("发现新版本 1.0.5，下载：http://localhost/app.apk")
    }

    @Test fun theAppsOwnVersionOrAFailureShowsNothing() {
        ok("GET /api/v1/app/version", """{"versionCode":5,"versionName":"1.0.4"}""")
        launch()
        // The first launch gets the app's own version code, the second a non-JSON 500 answer;
        // neither may show a notice.
        assertNoNoticeAfter(calls = 1)
        answer("GET /api/v1/app/version", "oops", status = 500)
        launch()
        assertNoNoticeAfter(calls = 2)
    }

    private fun assertNoNoticeAfter(calls: Int) {
        compose.waitUntil(5_000) { sent("GET /api/v1/app/version").size == calls }
        // The pause gives a late notice time to appear before checking that none did; waiting for
        // the login text confirms the page is drawn.
        Thread.sleep(500)
        waitFor("登录")
        assertTrue(compose.onAllNodesWithText("发现新版本", substring = true).fetchSemanticsNodes().isEmpty())
    }
}
