/*
 * Drives one open conversation. Languages, edit mode and input are local state, while lines come
 * from the history repository's Flow, so each save or edit redraws the list without any extra
 * call. Every action goes through run, which clears the message and shows any failure from
 * attempt. A step that throws stops its block, and the steps before it stay done. Audio from
 * playing a line or from voice translation is cached by source and translation text, so a saved
 * phrase can carry it.
 */
package com.privovia.translator.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.privovia.translator.data.remote.dto.LanguageDto
import com.privovia.translator.data.remote.dto.SynthesizeRequest
import com.privovia.translator.data.remote.dto.TextTranslateRequest
import com.privovia.translator.data.repository.orThrow
import com.privovia.translator.di.AppContainer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

// ============================================================
// ConversationScreen.kt - 打开的会话
//   - 源语言 / 目标语言（服务器列表，取不到时用默认）
//   - 本会话的翻译记录，旧的在前；每句可播放、收藏为常用语
//   - 文字翻译（上下文取本会话之前的句子）、录音翻译、修改最新一句
// ============================================================
private val DEFAULT_LANGUAGES = listOf(LanguageDto("zh", "中文"), LanguageDto("en", "英语"))

@Composable
internal fun ConversationScreen(container: AppContainer, user: String, sid: String, leave: () -> Unit) {
    val history = container.historyRepository
    val scope = rememberCoroutineScope()
    // Keyed on sid, so a different session reloads the header. It stays null, shown as an empty
    // title, until the lookup returns, and also when no session matches.
    val session by produceState<String?>(null, sid) {
        value = container.database.sessionDao().byId(user, sid)?.let { "${it.roomNo}  ${it.guestName.orEmpty()}  ${it.title}" }
    }
    // Starts with a two-language list so the pickers work offline; from and to keep their codes
    // even if the server's list lacks them.
    var languages by remember { mutableStateOf(DEFAULT_LANGUAGES) }
    var from by remember { mutableStateOf("zh") }
    var to by remember { mutableStateOf("en") }
    LaunchedEffect(Unit) {
        // A failed or empty list keeps the defaults.
        runCatching { container.languageRepository.list() }.getOrNull()?.takeIf { it.isNotEmpty() }?.let { languages = it }
    }
    // remember(sid) keeps one subscription per session; without it, each recomposition would build
    // and collect a new Flow.
    val lines by remember(sid) { history.observeBySession(sid) }.collectAsState(initial = emptyList())
    val listState = rememberLazyListState()
    // The newest line stays in sight as lines arrive.
    LaunchedEffect(lines.size) { if (lines.isNotEmpty()) listState.scrollToItem(lines.size - 1) }
    var input by remember { mutableStateOf("") }
    var correcting by remember { mutableStateOf(false) }
    var recording by remember { mutableStateOf(false) }
    var category by remember { mutableStateOf("") }
    var message by remember { mutableStateOf<String?>(null) }
    // Audio this screen has received for a line (source, translation), saved with it as a phrase.
    val audio = remember { mutableMapOf<Pair<String, String>, String>() }
    // The block may set message itself; a failure shows instead.
    val run: (suspend () -> Unit) -> Unit = { block ->
        scope.launch {
            message = null
            attempt(block)?.let { message = it }
        }
    }

    /** The session's earlier lines, handed to the server as context. */
    suspend fun context(): String =
        history.bySession(sid).let { if (correcting) it.dropLast(1) else it }
            .joinToString("\n") { "${it.sourceText}\n${it.translatedText}" }

    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        TitleBar(session.orEmpty(), "返回" to leave)
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            LanguagePicker("从", from, languages) { from = it }
            LanguagePicker("译为", to, languages) { to = it }
            OutlinedTextField(category, { category = it }, Modifier.weight(1f), label = { Text("收藏分类") }, singleLine = true)
        }
        LazyColumn(Modifier.weight(1f), listState) {
            // Keyed by row id, so an edited line keeps its slot instead of being rebuilt as new.
            items(lines, key = { it.id }) { line ->
                Text(line.sourceText)
                Text(line.translatedText, color = MaterialTheme.colorScheme.primary)
                Row {
                    // Stores the synthesized audio under the line's (source, translation) pair for
                    // a later save.
                    TextButton(onClick = {
                        run { audio[line.sourceText to line.translatedText] = speak(container, line.translatedText, line.targetLang) }
                    }) { Text("播放") }
                    TextButton(onClick = {
                        run {
                            // A blank category falls back to the default one. The audio is null
                            // unless this screen has played or received audio for this exact pair.
                            container.phraseRepository.add(
                                category.trim().ifEmpty { "常用" }, line.sourceLang, line.targetLang,
                                line.sourceText, line.translatedText, audio[line.sourceText to line.translatedText],
                            )
                            message = "已收藏"
                        }
                    }) { Text("收藏") }
                    // Only the newest line offers editing, matching updateLatestBySession and the
                    // context that drops the last line while correcting.
                    if (line == lines.last()) {
                        TextButton(onClick = { correcting = true; input = line.sourceText }) { Text("修改") }
                    }
                }
                HorizontalDivider()
            }
        }
        message?.let { Text(it) }
        OutlinedTextField(input, { input = it }, label = { Text(if (correcting) "修改最新一句" else "输入要翻译的话") })
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Button(enabled = input.isNotBlank(), onClick = {
                run {
                    // The context is built at send time; an empty one becomes null, which
                    // AppContainer's Json then leaves out of the body.
                    val r = container.api.translateText(TextTranslateRequest(input.trim(), from, to, context = context().ifEmpty { null })).orThrow()
                    if (correcting) {
                        // Saves the server's sourceText and translatedText, not the typed input.
                        history.updateLatestBySession(sid, from, to, r.sourceText, r.translatedText)
                    } else {
                        history.addLocal(from, to, r.sourceText, r.translatedText, sid)
                    }
                    // Reached only after the save succeeds, so a failure keeps the text and the
                    // edit mode for a retry.
                    input = ""
                    correcting = false
                    // Runs after the line is stored; if it throws, the line stays saved locally
                    // and the failure shows as message.
                    history.syncPending()
                }
            }) { Text("翻译") }
            if (correcting) OutlinedButton(onClick = { correcting = false; input = "" }) { Text("取消") }
            OutlinedButton(onClick = {
                if (!recording) {
                    // recording turns true only after start returns, so a failed start leaves the
                    // button on record.
                    run { container.recorder.start(); recording = true }
                } else {
                    // Set before stopping, so the button resets even when stop or the upload
                    // fails.
                    recording = false
                    run {
                        val wav = withContext(Dispatchers.IO) { container.recorder.stop() }
                        val text = { s: String -> s.toRequestBody("text/plain".toMediaType()) }
                        // Besides the audio part, each argument goes as a text/plain part: from,
                        // to, the format, the context and the rest as fixed values.
                        val v = container.api.translateVoice(
                            MultipartBody.Part.createFormData("audio", "audio.wav", wav.toRequestBody("audio/wav".toMediaType())),
                            text(from), text(to), text("wav"), text(""), text("false"), text(context()), text(""),
                        ).orThrow()
                        history.addLocal(from, to, v.transcript, v.translatedText, sid)
                        // Caching the reply's audio means saving this line as a phrase attaches it
                        // without a new synthesis.
                        audio[v.transcript to v.translatedText] = v.audioBase64
                        history.syncPending()
                        // Playback comes last, so a player error shows only after the line and its
                        // audio are already kept.
                        container.player.playBase64(v.audioBase64)?.let { error(it) }
                    }
                }
            }) { Text(if (recording) "停止" else "录音") }
        }
    }
}

@Composable
private fun LanguagePicker(label: String, code: String, languages: List<LanguageDto>, pick: (String) -> Unit) {
    var open by remember { mutableStateOf(false) }
    Box {
        OutlinedButton(onClick = { open = true }) {
            // Shows the display name for the current code, or the bare code when the list has no
            // match.
            Text("$label ${languages.find { it.code == code }?.displayName ?: code}")
        }
        DropdownMenu(open, { open = false }) {
            languages.forEach { lang ->
                DropdownMenuItem(text = { Text(lang.displayName) }, onClick = { pick(lang.code); open = false })
            }
        }
    }
}

/**
 * Has the server speak [text] in [lang], plays it and returns the audio; Player's error string is
 * thrown to be shown.
 */
internal suspend fun speak(container: AppContainer, text: String, lang: String): String {
    val audio = container.api.synthesize(SynthesizeRequest(text, lang)).orThrow().audioBase64
    // A playback failure throws here, before the return, so a caller such as the play button
    // caches nothing for that attempt.
    container.player.playBase64(audio)?.let { error(it) }
    return audio
}
