/*
 * Tests PhraseRepository on the app's database while signed in: which added pairs count as
 * duplicates, and how the number of pinned phrases is capped.
 */
package com.privovia.translator.data.repository

import androidx.test.core.app.ApplicationProvider
import com.privovia.translator.TranslatorApp
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PhraseRepositoryTest {
    private val container = ApplicationProvider.getApplicationContext<TranslatorApp>().container
    private val phrases = container.phraseRepository

    /**
     * Every test runs with a saved token, and the token is cleared afterward.
     */
    @Before fun signIn() = runBlocking { container.tokenStore.save("t", "r", "host") }
    @After fun signOut() = runBlocking { container.tokenStore.clear() }

    @Test fun onlyAnExactDuplicatePairIsSkipped() = runBlocking {
        phrases.add("问候", "zh", "en", "你好", "hello")
        // Only the category differs from the first add, so it is skipped; the next add differs in
        // translation and is kept.
        phrases.add("别的", "zh", "en", "你好", "hello")
        phrases.add("问候", "zh", "en", "你好", "hi")
        assertEquals(listOf("hello", "hi"), phrases.phrases.first().map { it.translatedText }.sorted())
    }

    @Test fun theEleventhPinDropsTheOldestPin() = runBlocking {
        (1..11).forEach { phrases.add("c", "zh", "en", "句$it", "line $it") }
        val ids = phrases.phrases.first().sortedBy { it.id }.map { it.id }
        ids.forEach {
            phrases.togglePin(it)
            // The pause makes each pin later than the one before, so "oldest" is well defined when
            // the eleventh pin arrives.
            Thread.sleep(2)
        }
        val pinned = phrases.phrases.first().filter { it.pinned }.map { it.sourceText }
        // Ten pins remain: 句1, pinned first, was dropped, and the rest come newest first.
        assertEquals((11 downTo 2).map { "句$it" }, pinned)
        // Unpinning one makes room again.
        phrases.togglePin(ids[5])
        assertEquals(9, phrases.phrases.first().count { it.pinned })
    }
}
