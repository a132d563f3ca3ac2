/*
 * The signed-in start screen lists the account's sessions, filtered by a search box, and creates,
 * opens and deletes them. The list comes from a sessionDao Flow chosen by the current user and
 * query; typing swaps the Flow, and collectAsState follows whichever one remember returns. The
 * title bar moves to the history and phrase pages, runs a sync and signs out through the callbacks
 * the caller passes in. Opening a session only writes its id to currentSessionStore; this screen
 * does not navigate itself, so whatever observes that store decides what shows next.
 */
package com.privovia.translator.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.privovia.translator.data.local.SessionEntity
import com.privovia.translator.di.AppContainer
import java.time.LocalDate
import java.util.UUID
import kotlinx.coroutines.launch

// ============================================================
// SessionsScreen.kt - 会话列表（登录后首页）
//   - 按房号 / 客人 / 日期搜索，新的在前
//   - 新建会话（日期取今天），打开、删除（连同其翻译记录）
//   - 进入历史记录、常用语；同步本账号的记录与常用语
// ============================================================
@Composable
internal fun SessionsScreen(container: AppContainer, user: String, signOut: () -> Unit, go: (Page) -> Unit) {
    val dao = container.database.sessionDao()
    val scope = rememberCoroutineScope()
    var query by remember { mutableStateOf("") }
    var roomNo by remember { mutableStateOf("") }
    var guest by remember { mutableStateOf("") }
    var title by remember { mutableStateOf("") }
    var message by remember { mutableStateOf<String?>(null) }
    // Keyed on user and query, so a new Flow is built only when either changes; a blank query
    // lists everything, otherwise the trimmed text goes to dao.search, e.g. " 202 " searches
    // "202".
    val sessions by remember(user, query) {
        if (query.isBlank()) dao.observeAll(user) else dao.search(user, query.trim())
    }.collectAsState(initial = emptyList())

    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        TitleBar(
            user,
            "历史" to { go(Page.HISTORY) },
            "常用语" to { go(Page.PHRASES) },
            "同步" to {
                scope.launch {
                    // Success shows the pushed and pulled counts from the sync result; a failure
                    // shows its message, or its toString when the message is null.
                    message = runCatching { container.syncRepository.sync() }.fold(
                        { "同步完成：上传 ${it.pushed} 条，下载 ${it.pulled} 条" },
                        { it.message ?: it.toString() },
                    )
                }
            },
            "退出" to signOut,
        )
        message?.let { Text(it) }
        OutlinedTextField(query, { query = it }, label = { Text("搜索房号/客人/日期") }, singleLine = true)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedTextField(roomNo, { roomNo = it }, Modifier.weight(1f), label = { Text("房号") }, singleLine = true)
            OutlinedTextField(guest, { guest = it }, Modifier.weight(1f), label = { Text("客人") }, singleLine = true)
        }
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedTextField(title, { title = it }, Modifier.weight(1f), label = { Text("标题") }, singleLine = true)
            // Disabled until the room number has non-blank text; guest and title may be empty. A
            // guest that trims to empty is stored as null, while the title is kept as an empty
            // string. The date is today's ISO date and the id a random UUID.
            Button(enabled = roomNo.isNotBlank(), onClick = {
                val session = SessionEntity(
                    id = UUID.randomUUID().toString(), date = LocalDate.now().toString(),
                    roomNo = roomNo.trim(), guestName = guest.trim().ifEmpty { null }, title = title.trim(),
                    createdAt = System.currentTimeMillis(), account = user,
                )
                scope.launch { dao.insert(session) }
                roomNo = ""; guest = ""; title = ""
            }) { Text("新建") }
        }
        LazyColumn {
            // Each row shows room and guest (blank when null) separated by two spaces, over date
            // and title; SessionsTest finds rows by exactly that text.
            items(sessions, key = { it.id }) { s ->
                ItemRow(
                    "${s.roomNo}  ${s.guestName.orEmpty()}", "${s.date}  ${s.title}",
                    "打开" to { scope.launch { container.currentSessionStore.set(s.id) } },
                    "删除" to {
                        scope.launch {
                            // The session and then its history rows are deleted in order in one
                            // coroutine; SessionsTest checks that only the other session's line
                            // remains.
                            dao.delete(user, s.id)
                            container.historyRepository.deleteBySession(s.id)
                        }
                    },
                )
            }
        }
    }
}
