/*
 * Covers a conversation inside one session: language pickers, typed and recorded translation,
 * playback and correcting the newest line. openSession stores session s1 for the host account and
 * launches straight into it, so each test starts on that session's page. Tests answer the
 * translate, synthesize and history routes, then read back the JSON or multipart body the app sent
 * and the lines historyRepository keeps for s1. Where audio is involved, speakerOn captures the
 * bytes handed to the media player for comparison with what the server returned.
 */
package com.privovia.translator

import android.util.Base64
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextClearance
import com.privovia.translator.data.local.SessionEntity
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartReader
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowAudioRecord

class ConversationTest : AppTestBase() {
    private val audio = "RIFF-audio".toByteArray()
    private var played: List<ByteArray> = emptyList()

    private fun openSession() {
        // The session belongs to account host, the user launch signs in, and the page is
        // recognised by its room and guest text.
        runBlocking { container.database.sessionDao().insert(SessionEntity("s1", "2026-12-16", "101", "Anna", "入住", 1, "host")) }
        launch(user = "host", session = "s1")
        waitFor("101  Anna", substring = true)
    }

    private fun lines() = runBlocking { container.historyRepository.bySession("s1") }
    /**
     * Parses the body of the index-th request on a route; readUtf8 consumes the recorded buffer,
     * so each body can be read only once.
     */
    private fun json(route: String, index: Int = 0) = Json.parseToJsonElement(sent(route)[index].body.readUtf8()) as JsonObject

    @Test fun languagesFromTheServerFillThePickers() {
        ok("GET /api/v1/languages", """[{"code":"en","displayName":"English"},{"code":"vi","displayName":"越南语"}]""")
        openSession()
        waitFor("译为 English")
        click("译为 English")
        click("越南语")
        waitFor("译为 越南语")
    }

    @Test fun typedLineIsTranslatedWithContextShownAndUploaded() {
        ok("POST /api/v1/translate/text", """{"sourceText":"早餐几点","detectedLang":"zh","translatedText":"When is breakfast"}""")
        ok("POST /api/v1/history", """{"sourceLang":"zh","targetLang":"en","sourceText":"早餐几点","translatedText":"When is breakfast"}""")
        openSession()
        runBlocking { container.historyRepository.addLocal("zh", "en", "你好", "hello", "s1") }
        type("输入要翻译的话", "早餐几点")
        click("翻译")
        waitFor("When is breakfast")
        // The languages call failed (404 here), so the defaults are used.
        val request = json("POST /api/v1/translate/text")
        // The context is the session's earlier line as source, newline, translation; the line
        // being translated is not part of it.
        assertEquals(listOf("早餐几点", "zh", "en", "你好\nhello"), listOf("text", "fromLang", "toLang", "context").map { request[it]!!.jsonPrimitive.content })
        // Null fields must be omitted from the request JSON rather than sent as null.
        assertFalse("nulls are left out", "provider" in request)
        // Uploading happens after the translation shows, so the test polls until every line of s1
        // is synced; both the earlier and the new line are posted, oldest first.
        compose.waitUntil(5_000) { lines().none { !it.synced } }
        assertEquals(listOf("你好", "早餐几点"), sent("POST /api/v1/history").map { (Json.parseToJsonElement(it.body.readUtf8()) as JsonObject)["sourceText"]!!.jsonPrimitive.content })
    }

    @Test fun recordedLineIsSentAsWavPartsSavedAndItsAudioPlayed() {
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
                // A 20 ms sleep per read keeps the recorder producing data while the 200 ms pause
                // below lets some audio build up before stopping.
                Thread.sleep(20)
                return sizeInBytes
            }
        })
        played = speakerOn()
        ok("POST /api/v1/translate/voice", """{"transcript":"几点退房","detectedLang":"zh","translatedText":"Check-out time","audioBase64":"${Base64.encodeToString(audio, Base64.NO_WRAP)}","mime":"audio/wav"}""")
        ok("POST /api/v1/history", """{"sourceLang":"zh","targetLang":"en","sourceText":"几点退房","translatedText":"Check-out time"}""")
        openSession()
        click("录音")
        waitFor("停止")
        Thread.sleep(200)
        click("停止")
        waitFor("Check-out time")
        val request = sent("POST /api/v1/translate/voice").single()
        val parts = mutableMapOf<String, Pair<String?, ByteArray>>()
        // Splits the multipart body on the boundary from the Content-Type header; each part is
        // keyed by its Content-Disposition minus the form-data prefix and holds its own content
        // type and bytes.
        MultipartReader(request.body, request.getHeader("Content-Type")!!.toMediaType().parameter("boundary")!!).use { reader ->
            while (true) {
                val part = reader.nextPart() ?: break
                parts[part.headers["Content-Disposition"]!!.removePrefix("form-data; ")] = part.headers["Content-Type"] to part.body.readByteArray()
            }
        }
        val (type, wav) = parts.getValue("name=\"audio\"; filename=\"audio.wav\"")
        assertEquals("audio/wav", type)
        // The audio part must start with the RIFF tag, while the plain parts carry the two
        // languages and the format name.
        assertEquals("RIFF", String(wav, 0, 4))
        assertEquals(listOf("zh", "en", "wav"), listOf("fromLang", "toLang", "format").map { String(parts.getValue("name=\"$it\"").second) })
        compose.waitUntil(5_000) { played.isNotEmpty() }
        // The played bytes are exactly the base64 audio the voice answer carried.
        assertArrayEquals(audio, played.single())
        assertEquals("几点退房", lines().single().sourceText)
        // The transcript becomes the session's only line and is marked synced once the history
        // post is answered.
        compose.waitUntil(5_000) { lines().single().synced }
    }

    @Test fun playSpeaksALineAndShowsThePlayersErrorWhenItFails() {
        ok("POST /api/v1/speech/synthesize", """{"audioBase64":"${Base64.encodeToString(audio, Base64.NO_WRAP)}","mime":"audio/wav"}""")
        openSession()
        runBlocking { container.historyRepository.addLocal("zh", "en", "你好", "hello", "s1") }
        waitFor("hello")
        click("播放")
        // Without media info the host can't play: Player's own message shows.
        waitFor("播放失败", substring = true)
        // Turning the speaker on only now makes the second tap succeed; its synthesize request
        // carries the line's translation and target language.
        played = speakerOn()
        click("播放")
        compose.waitUntil(5_000) { played.isNotEmpty() }
        assertArrayEquals(audio, played.single())
        assertEquals("""{"text":"hello","lang":"en"}""", sent("POST /api/v1/speech/synthesize").last().body.readUtf8())
    }

    @Test fun correctingRewritesOnlyTheNewestLine() {
        ok("POST /api/v1/translate/text", """{"sourceText":"两晚","detectedLang":"zh","translatedText":"Two nights"}""")
        openSession()
        runBlocking {
            container.historyRepository.addLocal("zh", "en", "你好", "hello", "s1")
            container.historyRepository.addLocal("zh", "en", "一晚", "One night", "s1")
        }
        waitFor("One night")
        click("修改")
        // The field is emptied first so the typed text replaces its content instead of being
        // appended to it.
        compose.onNodeWithText("修改最新一句").performTextClearance()
        type("修改最新一句", "两晚")
        click("翻译")
        waitFor("Two nights")
        // Only the newest line is rewritten; the older one keeps its translation and is all the
        // request context holds.
        assertEquals(listOf("hello", "Two nights"), lines().map { it.translatedText })
        assertEquals("the corrected line is not its own context", "你好\nhello", json("POST /api/v1/translate/text")["context"]!!.jsonPrimitive.content)
    }
}
