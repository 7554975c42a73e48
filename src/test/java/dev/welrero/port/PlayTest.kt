/*
 * Presses Play in three states and checks the outcome: with no data set, Play is disabled; an
 * incomplete set shows the data-missing screen and starts nothing; a complete set starts
 * GameActivity. The launch helper writes the requested files into the set "one", activates it only
 * when files are given, and starts the launcher through ActivityScenario, which is why the compose
 * rule is empty. For the complete case, the started intent is replayed into a real GameActivity
 * and its engine log is read back.
 */
package dev.welrero.port

import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Play on the main screen: no set, an incomplete set, a complete set through to the engine's log. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w900dp-h480dp-land")
class PlayTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val set = File(context.filesDir, "datasets/one")
    private val play = context.getString(R.string.play)

    /** Starts the launcher with the set "one" holding these of the required files (none: no set). */
    private fun launch(vararg files: String): LauncherActivity {
        // Each file holds its own path as text; parent folders are created first.
        for (path in files) File(set, path).apply { parentFile!!.mkdirs(); writeText(path) }
        // "one" is the only set on disk, so list()[0] is it; launch() with no files leaves no
        // active set.
        if (files.isNotEmpty()) DataSetManager(context).setActive(DataSetManager(context).list()[0])
        lateinit var activity: LauncherActivity
        // onActivity runs synchronously, so activity is set before it is returned.
        ActivityScenario.launch(LauncherActivity::class.java).onActivity { activity = it }
        return activity
    }

    private fun pressPlay(activity: LauncherActivity) {
        rule.onNodeWithText(play).performClick()
        // Each poll idles the main looper so posted work runs, until the job clears busy or 10
        // seconds pass.
        rule.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); !activity.busy }
    }

    @Test
    fun withoutSetPlayIsDisabled() {
        launch()
        rule.onNodeWithText(play).assertIsNotEnabled()
    }

    @Test
    fun incompleteSetShowsDataMissing() {
        val activity = launch(DataSetManager.REQUIRED[0])
        pressPlay(activity)
        rule.onNodeWithText(context.getString(R.string.data_missing_title)).assertExists()
        // A missing file stops Play before any activity starts.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun completeSetStartsTheGameWithItsFolderAndConfiguration() {
        val activity = launch(*DataSetManager.REQUIRED)
        pressPlay(activity)
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(GameActivity::class.java.name, started.component!!.className)
        // Building GameActivity from the started intent runs its setup, which writes the engine
        // log read below.
        Robolectric.buildActivity(GameActivity::class.java, started).use { it.setup() }
        // single() requires exactly one engine- log.
        val log = LogBundle.folder(context).listFiles { f -> f.name.startsWith("engine-") }!!.single().readText()
        val config = File(context.filesDir, "engine.cfg")
        assertTrue(log, log.contains("data set: ${set.absolutePath}\n"))
        // The log records the configuration file's path followed by its whole text.
        assertTrue(log, log.contains("configuration: ${config.absolutePath}\n${config.readText()}"))
        assertTrue(log, config.readText().contains("network_port="))
    }
}
