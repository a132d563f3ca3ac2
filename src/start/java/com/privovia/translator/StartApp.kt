/*
 * Runs the app under Robolectric as a scripted session rather than a check: it launches
 * MainActivity, plays out the steps in the steps system property, then dumps the screen. Before
 * launch it sets Robolectric's media player and audio recorder shadows so playback accepts any
 * file and recording returns data at a steady pace. Each step waits for Compose to go idle before
 * the next, and the finally block always prints the visible texts and writes a PNG, so a failing
 * step still leaves its screen behind.
 */
package com.privovia.translator

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowMediaPlayer
import java.io.File

/**
 * The app's start here (not a test): Robolectric hosts the app as its manifest names it
 * (TranslatorApp, MainActivity) against the running stand-in at BuildConfig.SERVER_URL. It does
 * the steps of -Dsteps, then prints the screen's texts and writes target/screen.png.
 *
 * Steps, split by ';':  输入 标签=文字 (types into the field with that label) · 点 文字[#n] (taps the
 * first, or n-th, node showing it; #-1 the last) · 等 文字 (waits until it shows) · 停 秒 (lets time pass) · 重启 (closes
 * the app's screen and opens it again).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
class StartApp {
    @get:Rule val compose = createEmptyComposeRule()

    @Test fun start() {
        // The host's part: a speaker that plays any file, and a microphone giving silence in real time.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
                // Reads are paced at 32 bytes per millisecond, e.g. a 3,200-byte read sleeps 100
                // ms, so recording runs in roughly real time; reads under 32 bytes do not sleep,
                // and the buffer is left as it was.
                Thread.sleep(sizeInBytes / 32L)
                return sizeInBytes
            }
        })
        var scenario = ActivityScenario.launch(MainActivity::class.java)
        compose.waitForIdle()
        try {
            // A missing property gives no steps; steps are split on ';', trimmed and blank ones
            // dropped, so a trailing ';' is harmless.
            for (step in System.getProperty("steps").orEmpty().split(';').map { it.trim() }.filter { it.isNotEmpty() }) {
                println("> $step")
                // Only the first space splits verb from argument, so an argument may contain
                // spaces; a verb alone gets an empty argument.
                val (verb, arg) = step.split(' ', limit = 2).let { it[0] to it.getOrElse(1) { "" } }
                when (verb) {
                    "输入" -> compose.onAllNodesWithText(arg.substringBefore('='))[0].performTextInput(arg.substringAfter('='))
                    "点" -> compose.onAllNodesWithText(arg.substringBefore('#')).let { nodes ->
                        val n = arg.substringAfter('#', "1").toInt()
                        // #n counts from 1 and a negative n counts back from the end, e.g. with 3
                        // matches #-1 picks index 2; without '#' the default "1" picks the first
                        // match.
                        nodes[if (n > 0) n - 1 else nodes.fetchSemanticsNodes().size + n].performClick()
                    }
                    "等" -> compose.waitUntil(15_000) { compose.onAllNodesWithText(arg, substring = true).fetchSemanticsNodes().isNotEmpty() }
                    "停" -> Thread.sleep((arg.toDouble() * 1000).toLong())
                    "重启" -> { scenario.close(); scenario = ActivityScenario.launch(MainActivity::class.java) }
                    else -> error("unknown step: $step")
                }
                compose.waitForIdle()
            }
        } finally {
            // The pause and idle wait let pending work settle before the screen is read.
            Thread.sleep(500)
            compose.waitForIdle()
            println("== screen")
            // Walks the unmerged semantics tree depth first, printing each node's text and
            // editable text and skipping blank strings.
            fun printTexts(node: SemanticsNode) {
                val texts = node.config.getOrNull(SemanticsProperties.Text).orEmpty() +
                    listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText))
                texts.map { it.text }.filter { it.isNotBlank() }.forEach { println(it) }
                node.children.forEach(::printTexts)
            }
            printTexts(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode())
            scenario.onActivity { activity ->
                val view = activity.window.decorView
                // The bitmap takes the decor view's size and the view draws itself into it; the
                // output path is relative to the working directory.
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
            println("== wrote target/screen.png")
        }
    }
}
