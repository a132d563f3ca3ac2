/*
 * Two list screens for the signed-in account: HistoryScreen shows every record from
 * historyRepository.history and deletes one by id, and PhrasesScreen shows
 * phraseRepository.phrases with pin toggling, deletion and playback. Both collect a repository
 * Flow as Compose state that starts as an empty list, so a list is blank until the first emission
 * and redraws on every later one. Taps launch suspend repository calls in a scope tied to the
 * composition. Row keys are record ids, so each row keeps its identity as rows come and go.
 */
package com.privovia.translator.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.privovia.translator.di.AppContainer
import kotlinx.coroutines.launch

// ============================================================
// ListScreens.kt - 历史记录与常用语
//   - 历史：本账号全部翻译记录，新的在前，可删除
//   - 常用语：置顶 / 取消置顶（最多 10 条）、删除、播放（有存音频则直接放，否则合成）
// ============================================================
@Composable
internal fun HistoryScreen(container: AppContainer, back: () -> Unit) {
    // Deleting only calls the repository; the row disappears when this flow emits the changed
    // list, which is what LibraryTest waits for with waitGone.
    val rows by container.historyRepository.history.collectAsState(initial = emptyList())
    val scope = rememberCoroutineScope()
    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        TitleBar("历史记录", "返回" to back)
        LazyColumn {
            items(rows, key = { it.id }) { row ->
                ItemRow(row.sourceText, row.translatedText,
                    "删除" to { scope.launch { container.historyRepository.delete(row.id) } })
            }
        }
    }
}

@Composable
internal fun PhrasesScreen(container: AppContainer, back: () -> Unit) {
    val phrases by container.phraseRepository.phrases.collectAsState(initial = emptyList())
    val scope = rememberCoroutineScope()
    // Set to whatever attempt returns for the last play tap and shown above the list; null shows
    // nothing, and the text stays until the next play tap replaces it.
    var message by remember { mutableStateOf<String?>(null) }
    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        TitleBar("常用语", "返回" to back)
        message?.let { Text(it) }
        LazyColumn {
            items(phrases, key = { it.id }) { p ->
                ItemRow("${p.category} · ${p.sourceText}", p.translatedText,
                    (if (p.pinned) "取消置顶" else "置顶") to { scope.launch { container.phraseRepository.togglePin(p.id) } },
                    "播放" to {
                        scope.launch {
                            message = attempt {
                                val stored = p.audioBase64
                                // Stored audio plays as it is and the server is not asked; a
                                // non-null return from playBase64 is raised with error, so it
                                // fails the same way speak does. LibraryTest checks that only the
                                // phrase without stored audio reaches the synthesize endpoint.
                                if (stored != null) container.player.playBase64(stored)?.let { error(it) }
                                else speak(container, p.translatedText, p.targetLang)
                            }
                        }
                    },
                    "删除" to { scope.launch { container.phraseRepository.delete(p.id) } })
            }
        }
    }
}
