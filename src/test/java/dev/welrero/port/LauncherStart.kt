/*
 * Starts the launcher the way the system does, from its launcher intent rather than from a class
 * name, and records what the first screen shows. Text comes from the Compose semantics tree, and
 * the screenshot comes from drawing the activity's decor view into a bitmap.
 */
package dev.welrero.port

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command: does the host's part of starting the launcher. It resolves the
 * manifest's MAIN/LAUNCHER activity, starts it from that intent, prints the text that the first
 * screen shows (also in target/launcher-start.txt) and saves a screenshot as target/launcher-start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w900dp-h480dp-land")
class LauncherStart {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun start() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val query = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.packageName)
        // single() throws unless exactly one activity in this package answers MAIN/LAUNCHER.
        val info = context.packageManager.queryIntentActivities(query, 0).single().activityInfo
        // The copy keeps the action, category and package, and the explicit component pins the
        // activity found above.
        val launch = Intent(query).setClassName(info.packageName, info.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        ActivityScenario.launch<LauncherActivity>(launch).use { scenario ->
            compose.waitForIdle()
            val lines = mutableListOf<String>()
            // Depth-first in child order, so the lines follow the tree; a node whose text has
            // several parts gives one line joined by spaces.
            fun collect(node: SemanticsNode) {
                node.config.getOrNull(SemanticsProperties.Text)?.let { text ->
                    val disabled = node.config.getOrNull(SemanticsProperties.Disabled) != null
                    lines += text.joinToString(" ") { it.text } + if (disabled) " (disabled)" else ""
                }
                node.children.forEach(::collect)
            }
            collect(compose.onRoot().fetchSemanticsNode())
            val text = lines.joinToString("\n")
            println(text)
            // The relative path resolves against the test process's working directory.
            File("target").mkdirs()
            File("target/launcher-start.txt").writeText(text + "\n")
            scenario.onActivity { activity ->
                val view = activity.window.decorView
                // Width and height follow the w900dp-h480dp qualifiers, and native graphics mode
                // gives the canvas real pixels to draw.
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                // PNG is lossless, so the quality value of 100 is ignored.
                File("target/launcher-start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
        }
    }
}
