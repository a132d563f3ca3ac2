/*
 * Walks one account through its session list: creating two sessions, searching, opening,
 * restarting with the open session restored, going back, and deleting a session together with its
 * lines. Rows are matched by their room and guest text, and order is checked by on-screen
 * position.
 */
package com.privovia.translator

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class SessionsTest : AppTestBase() {
    private fun top(text: String) = compose.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top

    @Test fun createSearchOpenReopenLeaveAndDeleteWithItsLines() {
        var app = launch(user = "host")
        type("房号", "101"); type("客人", "Anna"); type("标题", "入住")
        click("新建")
        waitFor("101  Anna")
        type("房号", "202"); type("客人", "Ben")
        click("新建")
        waitFor("202  Ben")
        assertTrue("newest first", top("202  Ben") < top("101  Anna"))

        type("搜索房号/客人/日期", "Ben")
        waitGone("101  Anna")
        click("打开")
        waitFor("返回")
        // The open session comes back at the next start.
        app.close()
        // No user is given, so this relies on the sign-in and open session from the first run
        // surviving the restart.
        app = launch()
        waitFor("202  Ben", substring = true)
        click("返回")
        waitFor("新建")

        // Newest first, so the first element is the second session created.
        val (ben, anna) = runBlocking { container.database.sessionDao().observeAll("host").first() }
        runBlocking {
            container.historyRepository.addLocal("zh", "en", "早", "morning", ben.id)
            container.historyRepository.addLocal("zh", "en", "晚", "evening", anna.id)
        }
        waitFor("101  Anna")
        // Deleting the first row removes that session and its line, leaving only the other
        // session's line in history.
        compose.onAllNodesWithText("删除")[0].performClick()
        waitGone("202  Ben")
        val left = runBlocking { container.historyRepository.history.first() }
        assertEquals(listOf("晚"), left.map { it.sourceText })
    }
}
