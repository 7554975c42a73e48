/*
 * Works the Data and Game data screens by pressing each import button and answering the launched
 * picker with a file URI through Robolectric's shadow. The main looper is then idled until the
 * activity is no longer busy. Successful imports must report completion, become the active set and
 * appear on the Data sets screen; that screen is also used to switch and delete sets. Failed
 * imports must show the reason and leave both the datasets folder and the active set as they were.
 * The zip and disc image inputs come from DataSetManagerTest's builders.
 */
package dev.welrero.port

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import dev.welrero.port.DataSetManagerTest.iso
import dev.welrero.port.DataSetManagerTest.raw
import dev.welrero.port.DataSetManagerTest.zip
import dev.welrero.port.LauncherActivity.Screen
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Data › Game data: each import through its picker's result, the data sets, failed imports. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w900dp-h480dp-land")
class GameDataScreenTest {
    @get:Rule val rule = createAndroidComposeRule<LauncherActivity>()
    private val a get() = rule.activity
    private val files = arrayOf("CARS.DAT", "TRACKS.DAT", "SOUND.DAT")
    /**
     * All three files sit under one top folder, which a complete zip import accepts.
     */
    private val setZip = zip("Top/gamedata/cars.dat", "c", "Top/gamedata/tracks.dat", "t", "Top/gamedata/sound.dat", "s")

    /**
     * Writes the bytes to a file under the cache folder and returns its file URI as the picker's
     * answer.
     */
    private fun file(name: String, bytes: ByteArray) =
        Uri.fromFile(File(a.cacheDir, name).apply { parentFile!!.mkdirs(); writeBytes(bytes) })

    private fun click(id: Int) = rule.onNodeWithText(a.getString(id)).performClick()

    /** Goes to Game data, presses the button and answers its picker with uri, as Android would. */
    private fun import(button: Int, uri: Uri): String {
        // Navigation depends on the current screen: Main needs two clicks to reach Game data, and
        // Data sets needs Back.
        if (a.screen == Screen.Main) { click(R.string.data_settings); click(R.string.game_data_title) }
        if (a.screen == Screen.DataSets) rule.onNodeWithContentDescription("Back").performClick()
        click(button)
        val shadow = shadowOf(a)
        // The button has started an activity for result; the same intent is answered with
        // RESULT_OK and the URI as its data.
        shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(uri))
        // Each poll idles the main looper so results posted back from the import are processed.
        // The wait ends once busy clears, or fails after 10 seconds.
        rule.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); !a.busy }
        return a.status
    }

    /** Imports, then the new set is the active one on Game data and listed on Data sets. */
    private fun imported(button: Int, uri: Uri, name: String) {
        assertEquals(a.getString(R.string.import_complete), import(button, uri))
        rule.onNodeWithText(a.getString(R.string.active_data_set, name)).assertExists()
        assertEquals(name, a.activeSet!!.name)
        // missing() lists no files, so the new set is complete.
        assertEquals(emptyList<String>(), DataSetManager.missing(a.activeSet!!.folder))
        click(R.string.data_change)
        rule.onNodeWithText(name).assertExists()
    }

    @Test
    fun importsFolder() {
        for (name in files) file("Game/gamedata/$name", byteArrayOf(1))
        // The set takes its name from the picked folder plus a suffix for the import kind, giving
        // "Game (folder)".
        imported(R.string.import_folder, Uri.fromFile(File(a.cacheDir, "Game")), "Game (folder)")
    }

    @Test
    fun importsZip() = imported(R.string.import_zip, file("set.zip", setZip), "set (zip)")

    @Test
    fun importsIsoAndRawBinThenSwitchesAndDeletes() {
        imported(R.string.import_image, file("one.iso", iso(*files)), "one (CD image)")
        imported(R.string.import_image, file("two.bin", raw(iso(*files), 1)), "two (CD image)")
        // The second import made "two" active, and switching returns to "one".
        click(R.string.switch_data)
        assertEquals("one (CD image)", a.activeSet!!.name)
        rule.onAllNodesWithText(a.getString(R.string.delete)).onFirst().performClick()
        rule.onNodeWithText(a.getString(R.string.delete_data_title)).assertExists()
        // The confirming Delete is the one inside the dialog, not the per-set Delete buttons
        // behind it.
        rule.onNode(hasText(a.getString(R.string.delete)) and hasAnyAncestor(isDialog())).performClick()
        assertEquals(listOf("two (CD image)"), a.dataSets.map { it.name })
        // Deleting one set leaves the other active.
        assertEquals("two (CD image)", a.activeSet!!.name)
        rule.onNodeWithText("one (CD image)").assertDoesNotExist()
    }

    @Test
    fun failedImportsLeaveTheSets() {
        // A good set exists first, so each failure can be checked against it.
        imported(R.string.import_zip, file("set.zip", setZip), "set (zip)")
        val iso = iso(*files)
        val failures = listOf(
            Triple(R.string.import_zip, file("bare.zip", zip("readme.txt", "r")), R.string.importer_zip_missing_files),
            Triple(R.string.import_image, file("zero.bin", ByteArray(40000)), R.string.importer_image_not_disc),
            Triple(R.string.import_image, file("cut.iso", iso.copyOf(iso.size - 2000)), R.string.importer_image_truncated),
            Triple(R.string.import_image, file("disc.cue", "FILE".toByteArray()), R.string.importer_image_cue),
        )
        for ((button, uri, reason) in failures) {
            // The status is the failure message with the reason text filled in.
            assertEquals(a.getString(R.string.import_failed, a.getString(reason)), import(button, uri))
            rule.onNodeWithText(a.getString(R.string.import_failed, a.getString(reason))).assertExists()
            // Listing the datasets folder itself shows that no partial folder was left behind.
            assertEquals(listOf("set (zip)"), File(a.filesDir, "datasets").list()!!.toList())
            assertEquals("set (zip)", a.activeSet!!.name)
        }
    }
}
