/*
 * Checks the history and phrase pages end to end. Rows are added straight through the repositories
 * while the app runs; the tests compare on-screen positions with top to check ordering and read
 * the repository lists to confirm deletions. Playback is observed through speakerOn, and the
 * synthesize route's request count shows how often the server was asked to speak.
 */
package com.privovia.translator

import android.util.Base64
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.privovia.translator.data.local.SessionEntity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** History and phrases. */
class LibraryTest : AppTestBase() {
    private val history get() = container.historyRepository
    /**
     * Top edge in root coordinates of the single node with that text; smaller means higher on
     * screen, and onNodeWithText fails if the text matches several nodes.
     */
    private fun top(text: String) = compose.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top

    @Test fun historyListsEveryLineNewestFirstAndDeletesOne() {
        launch(user = "host")
        runBlocking {
            history.addLocal("zh", "en", "早", "morning", "s1")
            // The pause makes the second line's creation time later, so newest-first order is
            // fixed.
            Thread.sleep(5)
            history.addLocal("zh", "en", "晚", "evening", "s2")
        }
        click("历史")
        waitFor("evening")
        assertTrue(top("evening") < top("morning"))
        // The first delete button belongs to the newest row, so the evening line goes.
        compose.onAllNodesWithText("删除")[0].performClick()
        waitGone("evening")
        assertEquals(listOf("早"), runBlocking { history.history.first() }.map { it.sourceText })
    }

    @Test fun aLineIsSavedOncePinnedPlayedAndDeleted() {
        val played = speakerOn()
        ok("POST /api/v1/speech/synthesize", """{"audioBase64":"${Base64.encodeToString("said".toByteArray(), Base64.NO_WRAP)}","mime":"audio/wav"}""")
        runBlocking { container.database.sessionDao().insert(SessionEntity("s1", "2026-12-16", "101", null, "", 1, "host")) }
        launch(user = "host", session = "s1")
        runBlocking {
            history.addLocal("zh", "en", "你好", "hello", "s1")
            // This phrase carries stored audio; the one saved from history below has none.
            container.phraseRepository.add("问候", "zh", "en", "再见", "bye", Base64.encodeToString("kept".toByteArray(), Base64.NO_WRAP))
        }
        waitFor("hello")
        click("收藏")
        waitFor("已收藏")
        click("收藏")
        click("返回")
        waitFor("常用语")
        click("常用语")
        // The empty category became the default; the second 收藏 was skipped.
        waitFor("常用 · 你好")
        assertEquals(2, runBlocking { container.phraseRepository.phrases.first() }.size)

        // Index 1 is the stored phrase's pin button; once pinned it must sit above the phrase
        // saved from history.
        compose.onAllNodesWithText("置顶")[1].performClick()
        waitFor("取消置顶")
        assertTrue("pinned first", top("问候 · 再见") < top("常用 · 你好"))
        // Stored audio plays as it is; without it the server speaks the translation.
        compose.onAllNodesWithText("播放")[0].performClick()
        compose.waitUntil(5_000) { played.size == 1 }
        compose.onAllNodesWithText("播放")[1].performClick()
        compose.waitUntil(5_000) { played.size == 2 }
        // Row 0 is now the stored phrase, so its own bytes play first; row 1 has no audio, so
        // synthesized bytes play and the server is called exactly once.
        assertEquals(listOf("kept", "said"), played.map { String(it) })
        assertEquals(1, sent("POST /api/v1/speech/synthesize").size)

        compose.onAllNodesWithText("删除")[0].performClick()
        waitGone("问候 · 再见")
    }
}
