/*
 * Drives the Data > Logs screen of the launcher activity with three known log files and checks the
 * summary, the export zip, the share and send intents, and clearing. Before each test, openLogs
 * writes the files and walks the menus to the screen. Exports and shares run as background jobs,
 * so the tests wait until the activity's busy flag drops. The entries helper reads any zip stream
 * back into its set of entry names.
 */
package dev.welrero.port

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.format.Formatter
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import java.io.File
import java.util.zip.ZipInputStream
import org.junit.*
import org.junit.Assert.*
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Data > Logs with three log files present. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w900dp-h480dp-land")
class LogsScreenTest {
    @get:Rule val rule = createAndroidComposeRule<LauncherActivity>()
    @get:Rule val tmp = TemporaryFolder()
    /**
     * A getter, so each use reads the activity the rule holds at that moment.
     */
    private val act get() = rule.activity
    private val names = setOf("a.log", "b.log", "engine.log")

    private fun text(id: Int, vararg args: Any) = act.getString(id, *args)
    private fun click(id: Int) = rule.onNodeWithText(text(id)).performClick()
    private fun shown(id: Int, vararg args: Any) = rule.onNodeWithText(text(id, *args)).assertExists()
    /**
     * Reads entry names until nextEntry returns null, then closes the stream.
     */
    private fun entries(input: java.io.InputStream) =
        ZipInputStream(input).use { z -> generateSequence { z.nextEntry?.name }.toSet() }

    @Before
    fun openLogs() {
        // Clearing is refused while this flag is set, as the last test shows.
        GameActivity.running = false // a game left running by another test
        // Three files of 700 bytes each give the 2100-byte total in the summary.
        for (name in names) File(LogBundle.folder(act), name).writeText("x".repeat(700))
        click(R.string.data_settings)
        click(R.string.logs_title)
    }

    @Test
    fun summaryThenExport() {
        // The expected size is formatted with the same Formatter call the screen's text is
        // compared against.
        shown(R.string.logs_files, 3, Formatter.formatShortFileSize(act, 2100))
        click(R.string.logs_export)
        val zip = tmp.newFile("logs.zip")
        val shadow = shadowOf(act)
        // Answers the save picker with a file URI, as the system would after the user picks a
        // place.
        shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(zip)))
        rule.waitUntil(10_000) { !act.busy }
        shown(R.string.logs_exported)
        // The export holds exactly the three log file names.
        assertEquals(names, entries(zip.inputStream()))
    }

    @Test
    fun shareAndSendAttachTheZipThroughTheProvider() {
        // Share sends no address, so its EMAIL extra is expected to be null; send carries the
        // developer address.
        for ((button, mail) in listOf(R.string.logs_share to null, R.string.logs_send to arrayOf(text(R.string.developer_email)))) {
            click(button)
            rule.waitUntil(10_000) { !act.busy }
            val chooser = shadowOf(act).nextStartedActivity
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            assertEquals(text(R.string.logs_share_title), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE))
            // The chooser wraps the real SEND intent in its EXTRA_INTENT.
            val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
            assertEquals(Intent.ACTION_SEND, send.action)
            assertArrayEquals(mail, send.getStringArrayExtra(Intent.EXTRA_EMAIL))
            val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
            // The zip is served by the app's own provider, and opening it through the content
            // resolver proves it can be read there.
            assertEquals("${act.packageName}.logs", uri.authority)
            assertEquals(names, entries(act.contentResolver.openInputStream(uri)!!))
        }
        shown(R.string.logs_packed)
    }

    @Test
    fun clearAsksThenEmptiesTheFolder() {
        click(R.string.logs_clear)
        shown(R.string.logs_clear_message)
        // The dialog's confirm button has the same label as the screen button, so the matcher
        // picks the clickable one inside the dialog.
        rule.onNode(hasText(text(R.string.logs_clear)) and hasClickAction() and hasAnyAncestor(isDialog())).performClick()
        shown(R.string.logs_no_files)
        shown(R.string.logs_cleared)
        assertEquals(0, LogBundle.folder(act).list()!!.size)
    }

    @Test
    fun clearWhileTheGameRunsIsRefused() {
        // The refusal is decided at the click, so the flag is reset straight away and does not
        // leak into later tests.
        GameActivity.running = true
        click(R.string.logs_clear)
        GameActivity.running = false
        shown(R.string.logs_clear_game_running)
        // All three files are still there after the refused clear.
        assertEquals(3, LogBundle.files(act).size)
    }
}
