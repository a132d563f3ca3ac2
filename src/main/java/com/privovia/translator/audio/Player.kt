package com.privovia.translator.audio

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.util.Base64
import java.io.File

// ============================================================
// Player.kt - MP3 base64 音频播放
//   - playBase64(): 把 mp3 base64 解码 → 写入缓存目录临时文件 → 用系统 MediaPlayer 播放
//     MediaPlayer 需要 file/uri/fd 作为数据源，因此需要落盘一次
//   - 每次播放前先 stop()，释放上一个 MediaPlayer 并删除上一个临时文件
//   - 音频属性为 USAGE_MEDIA + CONTENT_TYPE_SPEECH
//   - 解码、建临时文件、播放各阶段失败分别返回错误字符串，成功返回 null
//   - 播放失败时立即 cleanup 释放 MediaPlayer 与临时文件
// ============================================================
class Player(private val context: Context) {
    private var player: MediaPlayer? = null
    private var currentFile: File? = null

    fun playBase64(base64: String): String? {
        // Stopping first releases the previous player and deletes its file, so at most one of each
        // is held at a time.
        stop()
        val bytes = try {
            Base64.decode(base64, Base64.DEFAULT)
        } catch (e: Exception) {
            // A malformed string returns here, before any file is created.
            return "音频解码失败: ${e.message ?: e}"
        }
        val file = try {
            File.createTempFile("tts", ".mp3", context.cacheDir)
        } catch (e: Exception) {
            return "临时文件创建失败: ${e.message ?: e}"
        }
        // The file is recorded before it is written to, so a failure in the try block still lets
        // cleanup delete it.
        currentFile = file
        return try {
            file.writeBytes(bytes)
            val mp = MediaPlayer()
            // Stored at once, so a failure below still lets cleanup release it.
            player = mp
            mp.setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build()
            )
            mp.setDataSource(file.absolutePath)
            // On completion the player is only stopped; release and file deletion wait for the
            // next stop() or playBase64().
            mp.setOnCompletionListener { mp.stop() }
            mp.prepare()
            mp.start()
            null
        } catch (e: Exception) {
            cleanup()
            "播放失败: ${e.message ?: e}"
        }
    }

    fun stop() {
        cleanup()
    }

    private fun cleanup() {
        player?.let { mp ->
            try { if (mp.isPlaying) mp.stop() } catch (_: Exception) {}
            try { mp.release() } catch (_: Exception) {}
        }
        player = null
        currentFile?.delete()
        currentFile = null
    }
}
