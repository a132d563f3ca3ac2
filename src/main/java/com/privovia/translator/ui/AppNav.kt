/*
 * Picks the screen from three pieces of state: the username flow, the stored open session and a
 * local page for the sessions list's subscreens. signOut is the single path back to login. Both
 * the sessions list and every expiry event use it, and it resets the page and the open session so
 * the next account starts fresh. The version check runs once in the background and can only add a
 * banner.
 */
package com.privovia.translator.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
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
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.privovia.translator.BuildConfig
import com.privovia.translator.data.remote.dto.AppVersionDto
import com.privovia.translator.data.repository.AuthRepository
import com.privovia.translator.di.AppContainer
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

// ============================================================
// AppNav.kt - 界面入口
//   - 未登录（TokenStore.username 为 null）显示登录页；已登录时显示打开的会话
//     （CurrentSessionStore），没有则显示会话列表
//   - 收到 SessionExpiredCenter 的失效通知即退出登录，回到登录页
//   - 会话列表可进入历史记录、常用语；服务器有新版本时顶部提示
// ============================================================
@Composable
fun AppNav(container: AppContainer) {
    // null until DataStore answers, then "" while nobody is signed in.
    val username by remember { container.tokenStore.username.map { it.orEmpty() } }.collectAsState(initial = null)
    // Checked before page, so an open session shows no matter which page was last chosen.
    val sessionId by container.currentSessionStore.currentSessionId.collectAsState(initial = null)
    var page by remember { mutableStateOf(Page.SESSIONS) }
    var notice by remember { mutableStateOf<String?>(null) }
    // A newer version than this build, when the server offers one; a failure shows nothing.
    val update by produceState<AppVersionDto?>(null) {
        // runCatching turns any failure into null. The comparison is strict: a server version of
        // 12 against build 12 gives no banner, while 13 gives one.
        value = runCatching { container.appVersionRepository.current() }.getOrNull()
            ?.takeIf { it.versionCode > BuildConfig.VERSION_CODE }
    }
    val scope = rememberCoroutineScope()
    // The login screen shows [reason]; the next account starts on its sessions list.
    suspend fun signOut(reason: String?) {
        notice = reason
        page = Page.SESSIONS
        container.authRepository.logout()
        // Clearing the stored session keeps the next sign-in from reopening this account's
        // conversation.
        container.currentSessionStore.set(null)
    }
    // Keyed on Unit, the collector starts once and lives as long as AppNav stays composed; each
    // event runs a full signOut.
    LaunchedEffect(Unit) {
        container.sessionExpiredCenter.expired.collect { signOut("登录已失效，请重新登录") }
    }
    MaterialTheme {
        Surface(Modifier.fillMaxSize()) {
            Column {
                update?.let {
                    Text(
                        "发现新版本 ${it.versionName}，下载：${it.downloadUrl.orEmpty()}",
                        Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.primaryContainer).padding(8.dp),
                        color = MaterialTheme.colorScheme.onPrimaryContainer,
                    )
                }
                // Copied into a local so the null and empty checks can smart-cast; a delegated
                // property cannot.
                val user = username
                // The back action given to the history and phrases screens; it only resets page.
                val back = { page = Page.SESSIONS }
                when {
                    // Until DataStore's first value arrives, only the banner shows, so the login
                    // screen never flashes for a signed-in user.
                    user == null -> Unit
                    user.isEmpty() -> LoginScreen(container.authRepository, notice)
                    // The !! is needed because sessionId is delegated. leave clears the stored id,
                    // and the flow's null then brings back the page chosen below.
                    sessionId != null -> ConversationScreen(container, user, sessionId!!) {
                        scope.launch { container.currentSessionStore.set(null) }
                    }
                    page == Page.HISTORY -> HistoryScreen(container, back)
                    page == Page.PHRASES -> PhrasesScreen(container, back)
                    else -> SessionsScreen(container, user, { scope.launch { signOut(null) } }) { page = it }
                }
            }
        }
    }
}

/**
 * Consulted only when no session is open.
 */
internal enum class Page { SESSIONS, HISTORY, PHRASES }

@Composable
private fun LoginScreen(auth: AuthRepository, notice: String?) {
    var name by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    // Keyed on notice, so each new notice replaces whatever message was showing; later attempts
    // overwrite it.
    var message by remember(notice) { mutableStateOf(notice) }
    val scope = rememberCoroutineScope()
    // Takes either login or register, since the two share a signature. The name is trimmed and the
    // password is sent as typed. A success clears message, because attempt returns null.
    val submit: (suspend (String, String) -> Unit) -> Unit = { action ->
        scope.launch { message = attempt { action(name.trim(), password) } }
    }
    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("民宿翻译", style = MaterialTheme.typography.headlineSmall)
        OutlinedTextField(name, { name = it }, label = { Text("用户名") }, singleLine = true)
        OutlinedTextField(
            password, { password = it }, label = { Text("密码") }, singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
        )
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Button(onClick = { submit(auth::login) }) { Text("登录") }
            OutlinedButton(onClick = { submit(auth::register) }) { Text("注册") }
        }
        message?.let { Text(it, color = MaterialTheme.colorScheme.error) }
    }
}

/** A screen's first row: its title, then the given actions. */
@Composable
internal fun TitleBar(title: String, vararg actions: Pair<String, () -> Unit>) {
    // weight(1f) gives the title the leftover width, pushing the actions to the end.
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(title, Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
        actions.forEach { (label, action) -> TextButton(onClick = action) { Text(label) } }
    }
}

/** One entry of a list: two lines of text, then the given actions, then a divider. */
@Composable
internal fun ItemRow(title: String, detail: String, vararg actions: Pair<String, () -> Unit>) {
    // The text column takes the free width, so the actions sit at the right edge.
    Row(verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(title, style = MaterialTheme.typography.titleMedium)
            Text(detail, style = MaterialTheme.typography.bodySmall)
        }
        actions.forEach { (label, action) -> TextButton(onClick = action) { Text(label) } }
    }
    HorizontalDivider()
}

/** Runs [block]; null when it succeeds, else the message to show (the server's, for ApiException). */
internal suspend fun attempt(block: suspend () -> Unit): String? =
    try {
        // Catches Exception, not Throwable, so an Error still propagates.
        block()
        null
    } catch (e: Exception) {
        // An exception without a message falls back to toString, which names its class.
        e.message ?: e.toString()
    }
