package com.privovia.translator.audio

import android.annotation.SuppressLint
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import java.io.ByteArrayOutputStream
import kotlin.concurrent.thread

// ============================================================
// Recorder.kt - 单声道 16kHz PCM16 录音工具
//   - start(): 调用 AudioRecord.startRecording() 启动麦克风 + 独立读线程
//     写入 ByteArrayOutputStream；getMinBufferSize 失败时抛出 IllegalStateException
//   - 录音缓冲区取 minBufferSize 与 sampleRate 中较大值
//   - stop(): 停止录制 → 释放 AudioRecord → 等待读线程结束
//     把所有缓冲字节通过 AudioUtil.pcmToWav 封装为 WAV 字节返回
//   - running 标志用 @Volatile，供读线程感知停止
// ============================================================
class Recorder {
    private var record: AudioRecord? = null
    private var thread: Thread? = null
    private val buffer = ByteArrayOutputStream()
    private val sampleRate = 16000
    @Volatile private var running = false

    @SuppressLint("MissingPermission")
    fun start() {
        // A second start() while recording is ignored.
        if (running) return
        val minSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)
        // getMinBufferSize returns a negative error code for unsupported parameters.
        check(minSize >= 0) { "AudioRecord 初始化失败" }
        record = AudioRecord(
            MediaRecorder.AudioSource.MIC,
            sampleRate,
            AudioFormat.CHANNEL_IN_MONO,
            AudioFormat.ENCODING_PCM_16BIT,
            maxOf(minSize, sampleRate)
        )
        // The buffer is reset before running is set, so a new take never carries bytes from the
        // previous one.
        buffer.reset()
        running = true
        try {
            record?.startRecording()
        } catch (e: IllegalStateException) {
            // Without the microphone the recorder is uninitialized: release it so a later start can retry.
            running = false
            record?.release()
            record = null
            throw e
        }
        thread = thread {
            val readBuffer = ByteArray(4096)
            while (running) {
                // After stop() nulls record, this yields 0, and the loop only waits for running to
                // turn false.
                val n = record?.read(readBuffer, 0, readBuffer.size) ?: 0
                if (n > 0) buffer.write(readBuffer, 0, n)
            }
        }
    }

    fun stop(): ByteArray {
        // running is cleared first so the read loop exits. The join makes sure the reader has
        // written its last chunk before the buffer is copied.
        running = false
        record?.stop()
        record?.release()
        record = null
        thread?.join()
        thread = null
        val pcm = buffer.toByteArray()
        return AudioUtil.pcmToWav(pcm, sampleRate = sampleRate, channels = 1, bitsPerSample = 16)
    }
}
