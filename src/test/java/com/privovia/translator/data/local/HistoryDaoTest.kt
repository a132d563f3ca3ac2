/*
 * Exercises the history DAO on the database the app container builds. It inserts rows for two
 * accounts, then checks ordering, sync flags, text updates and account-scoped deletes. A second
 * test goes through the repository with a saved token: correcting the latest row of a session that
 * has no rows must leave another session's rows alone. Rows come from row(), whose clientId joins
 * account and text, so ids can be compared as plain strings.
 */
package com.privovia.translator.data.local

import androidx.test.core.app.ApplicationProvider
import com.privovia.translator.TranslatorApp
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** HistoryDao_Impl against the app's own database, as AppContainer builds it. */
@RunWith(RobolectricTestRunner::class)
class HistoryDaoTest {
    private val container = ApplicationProvider.getApplicationContext<TranslatorApp>().container
    private val dao = container.database.historyDao()

    /**
     * Defaults are account "a" and session "s1", and the translation is the upper-cased source, so
     * row("b", 2) gets clientId "c-a-b" and text "B".
     */
    private fun row(text: String, at: Long, account: String = "a", session: String? = "s1") =
        HistoryEntity(clientId = "c-$account-$text", sourceLang = "zh", targetLang = "en", sourceText = text,
            translatedText = text.uppercase(), createdAt = at, sessionId = session, account = account)

    @Test fun queriesKeepToTheirAccountAndOrder() = runBlocking {
        // insert returns the new row id, which markSynced and updateTexts use later.
        val second = dao.insert(row("b", at = 2))
        dao.insert(row("a", at = 1))
        dao.insert(row("free", at = 3, session = null))
        val other = dao.insert(row("x", at = 9, account = "other"))

        // bySession sorts by createdAt ascending, so "a" at 1 comes before "b" at 2 even though it
        // was inserted later; "free" has no session and is left out.
        assertEquals(listOf("a", "b"), dao.bySession("a", "s1").map { it.sourceText })
        assertEquals(listOf("a", "b"), dao.observeBySession("a", "s1").first().map { it.sourceText })
        assertEquals("b", dao.latestBySession("a", "s1")!!.sourceText)
        assertNull(dao.latestBySession("a", "none"))
        // observeAll lists newest first (3, 2, 1) and leaves out the other account's "x".
        assertEquals(listOf("free", "b", "a"), dao.observeAll("a").first().map { it.sourceText })
        assertEquals(setOf("c-a-a", "c-a-b", "c-a-free"), dao.allClientIds("a").toSet())

        // unsynced in insertion order; markSynced takes one row out.
        assertEquals(listOf("b", "a", "free"), dao.unsynced("a").map { it.sourceText })
        dao.markSynced(second)
        assertEquals(listOf("a", "free"), dao.unsynced("a").map { it.sourceText })
        assertEquals(true, dao.bySession("a", "s1").last().synced)

        dao.updateTexts(second, "b2", "B2", "ja", "ko")
        // Positional order is id, clientId, languages, texts, createdAt, session, synced, account:
        // only the texts and languages changed, while createdAt 2 and synced true stayed.
        assertEquals(HistoryEntity(second, "c-a-b", "ja", "ko", "b2", "B2", 2, "s1", true, "a"), dao.latestBySession("a", "s1"))

        // Another account's id or session deletes nothing here.
        dao.delete("a", other)
        assertEquals(listOf("x"), dao.observeAll("other").first().map { it.sourceText })
        dao.deleteBySession("other", "s1")
        assertEquals(2, dao.bySession("a", "s1").size)
        dao.deleteBySession("a", "s1")
        assertEquals(listOf("free"), dao.observeAll("a").first().map { it.sourceText })
    }

    @Test fun correctingAnEmptySessionChangesNothing() = runBlocking {
        // Saving a token makes the repository act for a signed-in user; it is cleared at the end
        // so later tests start signed out.
        container.tokenStore.save("t", "r", "a")
        dao.insert(row("kept", at = 1, session = "s2"))
        // Session "s1" has no rows here, only "s2" does, so nothing may be rewritten.
        container.historyRepository.updateLatestBySession("s1", "zh", "en", "new", "NEW")
        assertEquals(listOf("kept"), dao.observeAll("a").first().map { it.sourceText })
        container.tokenStore.clear()
    }
}
