/*
 * Wraps raw PCM bytes in a 44-byte WAV header and returns header plus samples. The header has a
 * 12-byte RIFF part, a 24-byte fmt chunk marked as uncompressed PCM, and an 8-byte data chunk
 * header. The private helpers write every multi-byte field little-endian.
 */
package com.privovia.translator.audio

import java.io.ByteArrayOutputStream

// ============================================================
// AudioUtil.kt - 音频封装工具
//   - pcmToWav(): 把 PCM 字节拼装成标准 WAV 容器字节
//   - 写入 RIFF 头、fmt 块、data 块，并计算各字段长度（小端序）
// ============================================================
object AudioUtil {
    fun pcmToWav(pcm: ByteArray, sampleRate: Int, channels: Int, bitsPerSample: Int): ByteArray {
        // Bytes per second, e.g. 16000 Hz × 1 channel × 16 bits / 8 = 32000.
        val byteRate = sampleRate * channels * bitsPerSample / 8
        // The RIFF size leaves out its own 8-byte id and size field: 4 (WAVE) + 24 (fmt chunk) + 8
        // (data header) = 36, plus the samples.
        val totalDataLen = pcm.size + 36
        val out = ByteArrayOutputStream()
        out.writeString("RIFF")
        out.writeInt(totalDataLen)
        out.writeString("WAVE")
        out.writeString("fmt ")
        out.writeInt(16)
        out.writeShort(1) // PCM
        out.writeShort(channels)
        out.writeInt(sampleRate)
        out.writeInt(byteRate)
        // Block align is the bytes in one frame across all channels, e.g. 1 × 16 / 8 = 2.
        out.writeShort(channels * bitsPerSample / 8)
        out.writeShort(bitsPerSample)
        out.writeString("data")
        out.writeInt(pcm.size)
        out.write(pcm)
        return out.toByteArray()
    }

    private fun ByteArrayOutputStream.writeString(s: String) {
        write(s.toByteArray(Charsets.US_ASCII))
    }

    private fun ByteArrayOutputStream.writeInt(v: Int) {
        write(v and 0xff)
        write((v shr 8) and 0xff)
        write((v shr 16) and 0xff)
        write((v shr 24) and 0xff)
    }

    private fun ByteArrayOutputStream.writeShort(v: Int) {
        write(v and 0xff)
        write((v shr 8) and 0xff)
    }
}
