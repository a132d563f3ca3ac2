package com.privovia.translator.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.privovia.translator.di.AppContainer

// ============================================================
// SessionsScreen.kt - 登录后的会话列表
// ============================================================
@Composable
internal fun SessionsScreen(container: AppContainer, user: String, signOut: () -> Unit) {
    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(user, Modifier.weight(1f))
            TextButton(onClick = signOut) { Text("退出") }
        }
    }
}
