package com.privovia.translator.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.privovia.translator.data.repository.AuthRepository
import com.privovia.translator.di.AppContainer
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

// ============================================================
// AppNav.kt - 界面入口
//   - 未登录（TokenStore.username 为 null）显示登录页；已登录时显示打开的会话
//     （CurrentSessionStore），没有则显示会话列表
//   - 收到 SessionExpiredCenter 的失效通知即退出登录，回到登录页
// ============================================================
@Composable
fun AppNav(container: AppContainer) {
    // "" until DataStore answers is told apart from null (nobody signed in) by the map.
    val username by remember { container.tokenStore.username.map { it.orEmpty() } }.collectAsState(initial = null)
    val sessionId by container.currentSessionStore.currentSessionId.collectAsState(initial = null)
    var notice by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    val signOut: () -> Unit = {
        scope.launch {
            container.authRepository.logout()
            container.currentSessionStore.set(null)
        }
    }
    LaunchedEffect(Unit) {
        container.sessionExpiredCenter.expired.collect {
            notice = "登录已失效，请重新登录"
            container.authRepository.logout()
            container.currentSessionStore.set(null)
        }
    }
    MaterialTheme {
        Surface(Modifier.fillMaxSize()) {
            val user = username
            when {
                user == null -> Unit
                user.isEmpty() -> LoginScreen(container.authRepository, notice)
                sessionId != null -> ConversationScreen(container, user, sessionId!!) {
                    scope.launch { container.currentSessionStore.set(null) }
                }
                else -> SessionsScreen(container, user, signOut)
            }
        }
    }
}

@Composable
private fun LoginScreen(auth: AuthRepository, notice: String?) {
    var name by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var message by remember(notice) { mutableStateOf(notice) }
    val scope = rememberCoroutineScope()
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

/** Runs [block]; null when it succeeds, else the message to show (the server's, for ApiException). */
internal suspend fun attempt(block: suspend () -> Unit): String? =
    try {
        block()
        null
    } catch (e: Exception) {
        e.message ?: e.toString()
    }
