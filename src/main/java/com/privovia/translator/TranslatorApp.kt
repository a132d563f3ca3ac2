package com.privovia.translator

import android.app.Application
import com.privovia.translator.di.AppContainer

// ============================================================
// TranslatorApp.kt - Application 入口
//   - 手写构造 AppContainer 作为依赖容器
//   - 容器在 onCreate 立即初始化
//   - 对外暴露只读 container
// ============================================================
class TranslatorApp : Application() {
    /**
     * Reading this before Application.onCreate throws; activities are created later, so
     * MainActivity can read it safely.
     */
    lateinit var container: AppContainer
        private set

    override fun onCreate() {
        super.onCreate()
        container = AppContainer(this)
    }
}
