/*
 * Exercises Data > Saves and Data > Launcher settings: export and import through the pickers. Each
 * test prepares data sets as folders under datasets/, then uses restart to commit the active set
 * and recreate the activity so the launcher reads it. Picker results are faked by answer, which
 * also waits for the background job. Results are checked both on screen and in the files or
 * preferences left behind.
 */
package dev.welrero.port

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import java.io.File
import java.util.zip.*
import org.junit.Assert.*
import org.junit.*
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Data > Saves and Data > Launcher settings: export and import through the pickers. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w900dp-h480dp-land")
class SavesScreenTest {
    @get:Rule val rule = createAndroidComposeRule<LauncherActivity>()
    @get:Rule val tmp = TemporaryFolder()
    private val act get() = rule.activity
    private val prefs get() = GamePreferences.get(act)

    private fun text(id: Int, vararg args: Any) = act.getString(id, *args)
    private fun click(id: Int) = rule.onNodeWithText(text(id)).performClick()
    private fun shown(id: Int, vararg args: Any) = rule.onNodeWithText(text(id, *args)).assertExists()
    /**
     * Opens Data first, then the named sub-screen.
     */
    private fun open(screen: Int) = click(R.string.data_settings).also { click(screen) }
    /**
     * Creates the set's folder if needed and returns it.
     */
    private fun set(name: String) = File(act.filesDir, "datasets/$name").apply { mkdirs() }
    private fun put(file: File, text: String) = file.apply { parentFile!!.mkdirs() }.writeText(text)

    private fun restart(active: String?) {
        // commit writes synchronously, so the recreated activity reads the new active set.
        prefs.edit().putString("active_data_set", active).commit()
        rule.activityRule.scenario.recreate()
    }

    /** Answers the last picker as Android would and waits for the job. */
    private fun answer(file: File) {
        val shadow = shadowOf(act)
        shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        rule.waitUntil(10_000) { !act.busy }
    }

    @Test
    fun savesWithSettingsGoIntoAnotherSetAfterABackup() {
        // Set A has a save and a game config; set B has an older save that the import should
        // replace.
        put(File(set("A"), "savegame/slot1.sav"), "a1")
        put(File(set("A"), "gamedata/config/game.cfg"), "cfg")
        put(File(set("B"), "savegame/old.sav"), "old")
        restart("A")
        open(R.string.saves_title)
        // Including settings adds the game config to the zip beside the saves.
        click(R.string.saves_include_settings)
        click(R.string.export_saves)
        val zip = tmp.newFile("saves.zip")
        answer(zip)
        shown(R.string.saves_export_complete)
        // Entry names are relative to the set's folder.
        assertEquals(setOf("savegame/slot1.sav", "gamedata/config/game.cfg"),
            ZipFile(zip).use { z -> z.entries().asSequence().map { it.name }.toSet() })

        // The second listed set is B here; switching runs on the UI thread.
        rule.runOnUiThread { act.switchDataSet(act.dataSets[1]) }
        click(R.string.import_saves)
        answer(zip)
        shown(R.string.saves_import_complete)
        assertEquals("a1", File(set("B"), "savegame/slot1.sav").readText())
        assertEquals("cfg", File(set("B"), "gamedata/config/game.cfg").readText())
        // The import replaces B's saves outright, so the old save is gone.
        assertFalse(File(set("B"), "savegame/old.sav").exists())
        // Before replacing, the import leaves one backup in B.
        assertEquals(1, File(set("B"), "backup").list()!!.size)
    }

    @Test
    fun savesErrorsReportOnScreen() {
        open(R.string.saves_title)
        // The screen disables the buttons without a set; the action refuses too.
        rule.runOnUiThread { act.launchSaveExport() }
        shown(R.string.saves_no_active_data)
        set("A")
        restart("A")
        click(R.string.export_saves)
        shown(R.string.saves_not_found)
        click(R.string.import_saves)
        // A zip with no entries at all.
        answer(tmp.newFile("empty.zip").apply { ZipOutputStream(outputStream()).close() })
        shown(R.string.saves_zip_empty)
        click(R.string.import_saves)
        // This file is never created, so opening it fails.
        answer(File(tmp.root, "absent.zip"))
        shown(R.string.saves_open_failed)
    }

    @Test
    fun launcherSettingsComeBackFromAnExport() {
        // The player value holds a backslash and a newline, to check that both survive the round
        // trip.
        val saved = mapOf("screen_orientation" to "landscape_reverse", "player" to "C:\\new\n2")
        saved.forEach { (k, v) -> prefs.edit().putString(k, v).commit() }
        open(R.string.launcher_settings_title)
        click(R.string.export_launcher)
        val file = tmp.newFile("launcher.txt")
        answer(file)
        shown(R.string.launcher_export_complete)
        // After the export, one value changes, one key goes and one key is added.
        prefs.edit().putString("screen_orientation", "auto").remove("player").putInt("touch_size", 80).commit()
        set("A")
        restart("A")
        click(R.string.import_launcher)
        answer(file)
        shown(R.string.launcher_import_complete)
        // The import restores exactly the exported keys, dropping touch_size, while keeping the
        // active set.
        assertEquals(saved + ("active_data_set" to "A"), prefs.all)
        // Recreated: the screens read the imported settings; the active set stays.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, act.requestedOrientation)
        assertEquals("A", act.activeSet!!.name)
    }

    @Test
    fun launcherSettingsRefuseWhatIsNoExport() {
        open(R.string.launcher_settings_title)
        click(R.string.export_launcher)
        // No launcher settings were stored first in this test, and export shows the
        // nothing-to-export message.
        shown(R.string.launcher_nothing_to_export)
        click(R.string.import_launcher)
        // A plain text file that is not a launcher export is refused.
        answer(tmp.newFile("notes.txt").apply { writeText("notes\nmilk=2") })
        shown(R.string.launcher_wrong_format)
    }
}
