/*
 * Starts the Compose UI for the app. On each creation it requests the microphone permission if it
 * is not yet granted, then passes the application-wide container to AppNav. The request does not
 * wait for an answer, so AppNav is shown whether or not the user grants access.
 */
package com.privovia.translator

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import com.privovia.translator.ui.AppNav

// ============================================================
// MainActivity.kt - 应用入口 Activity
//   - 启动时若未授予 RECORD_AUDIO 运行时权限则申请一次
//   - 权限结果由 ActivityResult launcher 回调，结果不做处理
//   - 取 TranslatorApp.container 作为依赖来源，通过 setContent 显示 AppNav
// ============================================================
class MainActivity : ComponentActivity() {
    /**
     * Registered as a field initializer so the launcher exists before the activity reaches
     * STARTED, which registerForActivityResult requires.
     */
    private val requestMic: ActivityResultLauncher<String> = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { /* 授权结果不处理 */ }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            requestMic.launch(Manifest.permission.RECORD_AUDIO)
        }
        val container = (application as TranslatorApp).container
        setContent { AppNav(container) }
    }
}
