/*
 * Hosts the launcher's Compose screens and the touch layout editor view, and holds the Compose
 * state they read: current screen, open dialog, busy flag, status text, data sets and counters
 * that screens key their remembers on. Screen buttons call its public methods. Long work (imports,
 * exports, the game data check, log packing) goes through runBusy, which sets busy, runs the work
 * on the IO dispatcher and writes the outcome into status on the main thread. Document pickers
 * hand their Uri to private workers. applyConfig flattens preferences into engine.cfg before a
 * game start and after the editor closes. While a pad slot capture is armed, key and motion events
 * are checked before normal dispatch.
 */
package dev.welrero.port

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.hardware.input.InputManager
import android.net.Uri
import android.os.Bundle
import android.provider.DocumentsContract
import android.provider.OpenableColumns
import android.view.KeyEvent
import android.view.MotionEvent
import androidx.activity.ComponentActivity
import androidx.activity.addCallback
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import java.io.File
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The launcher's start: holds the state that the screens read and runs what their buttons ask. */
class LauncherActivity : ComponentActivity() {

    /**
     * Screens are saved by name in onSaveInstanceState and restored with valueOf, which throws for
     * a name that no longer exists here.
     */
    enum class Screen {
        Main, LauncherSettings, Controls, ForceFeedback, Gamepads, Touch, TouchKeys, GamepadButtons, ControlsHelp,
        Display, Adjustment, Data, GameData, DataSets, Editor, Language, Faq, Network, Saves, Logs, Advanced,
    }

    /** A dialog over the current screen; without onConfirm it only informs. */
    class Dialog(
        val title: String,
        val text: String,
        val confirm: String,
        val onConfirm: (() -> Unit)? = null,
        val onClose: (() -> Unit)? = null,
    )

    /**
     * Changing it recomposes LauncherScreens onto another screen; go() is the usual setter because
     * it also clears status and any armed capture.
     */
    var screen by mutableStateOf(Screen.Main)
    var dialog by mutableStateOf<Dialog?>(null)
    /**
     * True while runBusy's work runs. go() keeps status while it is set, and import progress
     * callbacks check it so updates arriving after the end are dropped.
     */
    var busy by mutableStateOf(false)
    var status by mutableStateOf("")
    /**
     * -1 means no progress to show; runBusy resets it to -1 both when work starts and when it
     * ends.
     */
    var importPercent by mutableIntStateOf(-1)
    var activeSet by mutableStateOf<DataSetManager.DataSet?>(null)
    var dataSets by mutableStateOf<List<DataSetManager.DataSet>>(emptyList())
    var debugMode by mutableStateOf(false)
    /**
     * Bumped after logs are cleared so screens keyed on it re-read the log list.
     */
    var logsChanged by mutableIntStateOf(0)
    /**
     * Bumped by the device listener and by a successful capture; the gamepad screen adds it into
     * its remember key, so slots are resolved again.
     */
    var padsChanged by mutableIntStateOf(0)
    /**
     * -1 means no capture is armed; otherwise it names the slot waiting for a press. go() and a
     * successful capture both reset it to -1.
     */
    var capturingSlot by mutableIntStateOf(-1)
    /**
     * Slot whose button editor is open, set by openGamepadButtons before navigating.
     */
    var buttonsSlot by mutableIntStateOf(0)
    internal var touchPreview: TouchControlsOverlay? = null

    private lateinit var prefs: SharedPreferences
    private val dataSetManager by lazy { DataSetManager(this) }

    /**
     * Added and removed devices bump padsChanged so slot assignments are re-resolved; changed
     * devices are ignored.
     */
    private val devices = object : InputManager.InputDeviceListener {
        override fun onInputDeviceAdded(deviceId: Int) { padsChanged++ }
        override fun onInputDeviceRemoved(deviceId: Int) { padsChanged++ }
        override fun onInputDeviceChanged(deviceId: Int) {}
    }

    /**
     * Registered as field initializers because result launchers must exist before the activity
     * starts. A null uri means the picker was cancelled, and nothing happens.
     */
    private val folderPicker = registerForActivityResult(ActivityResultContracts.OpenDocumentTree()) { uri ->
        uri?.let { importData(R.string.data_set_name_folder, it) { name, progress -> dataSetManager.importFolder(it, name, progress) } }
    }
    private val zipPicker = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        uri?.let { importData(R.string.data_set_name_zip, it) { name, progress -> dataSetManager.importZip(it, name, progress) } }
    }
    /**
     * Unlike the folder and zip imports, the image import also receives the picked file's display
     * name.
     */
    private val imagePicker = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        uri?.let { importData(R.string.data_set_name_image, it) { name, progress -> dataSetManager.importImage(it, displayName(it), name, progress) } }
    }
    /**
     * The MIME type is fixed here; the suggested file name is supplied at launch.
     */
    private val saveExportPicker = registerForActivityResult(ActivityResultContracts.CreateDocument("application/zip")) { uri ->
        uri?.let { exportSaves(it) }
    }
    private val saveImportPicker = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        uri?.let { importSaves(it) }
    }
    private val launcherExportPicker = registerForActivityResult(ActivityResultContracts.CreateDocument("text/plain")) { uri ->
        uri?.let { exportLauncherSettings(it) }
    }
    private val launcherImportPicker = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        uri?.let { importLauncherSettings(it) }
    }
    private val logExportPicker = registerForActivityResult(ActivityResultContracts.CreateDocument("application/zip")) { uri ->
        uri?.let { exportLogs(it) }
    }

    /**
     * Runs before onCreate, so preferences are read from the base context rather than from the
     * prefs field.
     */
    override fun attachBaseContext(base: Context) {
        // The stored ui_language applies to the launcher's resources; "system", and a tag that the Language
        // screen does not offer (it shows that as System default), follow the device.
        val tag = GamePreferences.get(base).getString("ui_language", "system") ?: "system"
        if (tag == "system" || tag !in base.resources.getStringArray(R.array.language_tags)) {
            super.attachBaseContext(base)
        } else {
            // Copies the current configuration so only the locale differs;
            // createConfigurationContext then yields resources in that locale.
            val config = Configuration(base.resources.configuration)
            config.setLocale(Locale.forLanguageTag(tag))
            super.attachBaseContext(base.createConfigurationContext(config))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppLog.configure(this)
        prefs = GamePreferences.get(this)
        debugMode = DebugOptions.enabled(this)
        // Must follow the prefs assignment, because launcherOrientation reads prefs through
        // selectedStringPreference and the lateinit field would throw if unset.
        requestedOrientation = launcherOrientation()
        refreshDataSets()
        // Restores after recreation, including the recreate() calls from the Language screen and
        // the settings import, so the screen and status text carry across.
        savedInstanceState?.let { state ->
            screen = Screen.valueOf(state.getString("screen", Screen.Main.name))
            status = state.getString("status", "")
        }
        (getSystemService(INPUT_SERVICE) as InputManager).registerInputDeviceListener(devices, null)
        // The editor uses a View layout instead of Compose, so a restore on Editor reopens it
        // directly.
        if (screen == Screen.Editor) openEditor() else showScreens()
    }

    /**
     * Pairs with the registration in onCreate so the input manager drops its reference to this
     * activity.
     */
    override fun onDestroy() {
        (getSystemService(INPUT_SERVICE) as InputManager).unregisterInputDeviceListener(devices)
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("screen", screen.name)
        outState.putString("status", status)
    }

    private fun showScreens() {
        // Also replaces the editor's view hierarchy when returning from the editor.
        setContent { LauncherTheme { LauncherScreens(this) } }
    }

    fun go(screen: Screen) {
        // Status is kept while busy so a running operation's progress stays visible after
        // navigating.
        if (!busy) status = ""
        // Disarms any capture so a pad press on another screen is not taken as an assignment.
        capturingSlot = -1
        this.screen = screen
    }

    /**
     * A null versionName yields just "v".
     */
    fun versionLabel(): String = "v" + (packageManager.getPackageInfo(packageName, 0).versionName ?: "")

    fun selectedStringPreference(key: String, default: String): String = prefs.getString(key, default) ?: default

    /** The launcher's orientation for the stored screen_orientation; in desktop mode the window decides. */
    fun launcherOrientation(): Int = when {
        // Desktop mode wins over the stored preference whatever its value.
        DesktopMode.active(this) -> ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        // An unknown value counts as the first choice, auto, as the Display screen shows it.
        else -> when (selectedStringPreference("screen_orientation", "landscape")) {
            "landscape" -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            "landscape_reverse" -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
            else -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        }
    }

    fun gameRunning(): Boolean = GameActivity.running

    // ---- Data sets -----------------------------------------------------------------------------

    private fun refreshDataSets() {
        // activeSet is the first set flagged active, or null if none; startGame and the save
        // operations stop early when it is null.
        dataSets = dataSetManager.list()
        activeSet = dataSets.firstOrNull { it.active }
    }

    fun switchDataSet(set: DataSetManager.DataSet) {
        dataSetManager.setActive(set)
        refreshDataSets()
    }

    fun confirmDelete(set: DataSetManager.DataSet) {
        // The delete runs only on confirm; the list is then re-read so screens drop the removed
        // set and show whichever set is active afterwards.
        dialog = Dialog(getString(R.string.delete_data_title), getString(R.string.delete_data_message, set.name),
            getString(R.string.delete), onConfirm = {
                dataSetManager.delete(set)
                refreshDataSets()
            })
    }

    fun launchFolderPicker() = folderPicker.launch(null)

    fun launchZipPicker() = zipPicker.launch(arrayOf("application/zip", "application/x-zip-compressed"))

    fun launchImagePicker() = imagePicker.launch(arrayOf("application/x-iso9660-image", "application/octet-stream", "*/*"))

    /** The picked document's name; a document tree is asked about its top document (the tree itself can't be queried). */
    private fun displayName(uri: Uri): String? {
        // When the query fails or finds no name, the fallback takes the last path segment after
        // its last '/' and ':'; for example "primary:Games/disc.iso" gives "disc.iso".
        val document = if (DocumentsContract.isTreeUri(uri))
            DocumentsContract.buildDocumentUriUsingTree(uri, DocumentsContract.getTreeDocumentId(uri)) else uri
        return runCatching {
            contentResolver.query(document, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { c ->
                if (c.moveToFirst() && !c.isNull(0)) c.getString(0) else null
            }
        }.getOrNull() ?: uri.lastPathSegment?.substringAfterLast('/')?.substringAfterLast(':')
    }

    /** Runs an import off the main thread; the new set becomes the active one. */
    private fun importData(nameFormat: Int, uri: Uri, work: (String, DataSetManager.Progress) -> DataSetManager.DataSet) {
        // "disc.iso" becomes "disc"; a name without a dot is kept whole, and a blank or missing
        // name switches to the default set name.
        val source = displayName(uri)?.substringBeforeLast('.')?.takeIf { it.isNotBlank() }
        val name = if (source != null) getString(nameFormat, source) else getString(R.string.data_set_name_default)
        runBusy({
            // The progress callback is called from the IO thread, hence the hop to the UI thread
            // before touching Compose state.
            work(name) { percent ->
                // A late update, arriving after the import has ended, is dropped.
                runOnUiThread {
                    if (busy) {
                        importPercent = percent
                        if (percent >= 0) status = getString(R.string.importing_percent, percent)
                    }
                }
            }
        }, R.string.import_failed) {
            // The import made the new set the active one.
            refreshDataSets()
            getString(R.string.import_complete)
        }
    }

    /**
     * Runs work on a background thread with busy set, then done on the main thread; done's answer,
     * or the failure's reason (inside the failed format when one is given), becomes the status.
     */
    private fun <T> runBusy(work: () -> T, failed: Int? = null, done: (T) -> String) {
        // Set synchronously before launching so the screen shows the busy state at once.
        busy = true
        importPercent = -1
        // lifecycleScope runs on the main dispatcher and is cancelled when the activity is
        // destroyed, so done and the status write happen on the main thread only while the
        // activity lives.
        lifecycleScope.launch {
            status = try {
                done(withContext(Dispatchers.IO) { work() })
            } catch (e: Exception) {
                AppLog.w(TAG, "operation failed", e)
                // Reason priority: an ImportException's own description, then the exception
                // message, then the class name; with failed given, the reason is inserted into
                // that format string.
                val reason = (e as? DataSetManager.ImportException)?.describe(this@LauncherActivity)
                    ?: e.message ?: e.javaClass.simpleName
                if (failed != null) getString(failed, reason) else reason
            }
            // Cleared only after status is written, so the screens never see a finished operation
            // without its result.
            busy = false
            importPercent = -1
        }
    }

    // ---- Play ------------------------------------------------------------------------------------

    fun startGame() {
        // Without an active set, nothing happens.
        val set = activeSet ?: return
        status = getString(R.string.checking_game_data)
        // The completeness check runs off the main thread; done returns "" so status is cleared
        // whether the game starts or the missing-data dialog opens.
        runBusy({ DataSetManager.isComplete(set.folder) }) { complete ->
            if (!complete) {
                dialog = Dialog(getString(R.string.data_missing_title),
                    getString(R.string.data_missing_message) + "\n\n" + getString(R.string.data_missing_more),
                    getString(android.R.string.ok))
            } else {
                // Writes engine.cfg first, so the engine reads the current settings from the path
                // passed in the extra.
                applyConfig()
                startActivity(Intent(this, GameActivity::class.java)
                    .putExtra("data_set", set.folder.absolutePath)
                    .putExtra("config", configFile().absolutePath))
            }
            ""
        }
    }

    private fun configFile() = File(filesDir, "engine.cfg")

    /** Writes the settings that the engine reads at start into engine.cfg, one key=value a line. */
    fun applyConfig() {
        // An insertion-ordered map: fixed keys first, then touch key bindings, then the remaining
        // stored touch_ keys sorted, then the pad slots.
        val values = linkedMapOf<String, Any?>(
            "screen_orientation" to selectedStringPreference("screen_orientation", "landscape"),
            "fps_cap" to prefs.getInt("fps_cap", 60),
            "display_gamma" to ScreenAdjustment.gammaPercent(prefs),
            "display_brightness" to ScreenAdjustment.brightnessPercent(prefs),
            "display_contrast" to ScreenAdjustment.contrastPercent(prefs),
            "network_port" to prefs.getInt("network_port", 9803),
            "force_feedback" to GamePreferences.forceFeedback(prefs),
            "touch_enabled" to prefs.getBoolean("touch_enabled", true),
            "touch_layout" to prefs.getString("touch_layout", "standard"),
            "touch_pointer" to prefs.getString("touch_pointer", "tap"),
            "touch_opacity" to prefs.getInt("touch_opacity", 65),
            "touch_size" to prefs.getInt("touch_size", 100),
            "touch_edge_spacing" to prefs.getInt("touch_edge_spacing", 0),
            "touch_auto_hide" to prefs.getBoolean("touch_auto_hide", false),
            "touch_hide_seconds" to prefs.getInt("touch_hide_seconds", 4),
        )
        for (action in GamePreferences.ACTION_IDS) {
            values[GamePreferences.touchKey(action)] = GamePreferences.getTouchKey(prefs, action)
        }
        // The edited touch layout: positions and sizes stored by the editor.
        val stored = prefs.all
        // Keys already set above are skipped, so raw preference values never overwrite the
        // explicit ones; sorting keeps the file order stable between writes.
        stored.keys.filter { it.startsWith("touch_") && it !in values }.sorted().forEach { values[it] = stored[it] }
        // Resolves against the controllers connected right now, so an assigned pad that is absent
        // writes an empty descriptor.
        val pads = GamepadSlots.resolve(prefs)
        for (slot in pads.indices) {
            // The file numbers slots from 1 while preferences count from 0: slot 0 writes
            // pad_slot_1.
            values["pad_slot_${slot + 1}"] = pads[slot]?.descriptor ?: ""
            val digital = GamepadButtons.digital(prefs, slot)
            values["pad_slot_${slot + 1}_digital"] = digital
            // In digital mode a non-null digitalAction for the button wins and the stored action
            // is the fallback; in analog mode the stored action is always used.
            GamepadButtons.BUTTON_IDS.forEachIndexed { index, button ->
                values["pad_slot_${slot + 1}_$button"] =
                    (if (digital) GamepadButtons.digitalAction(index) else null) ?: GamepadButtons.action(prefs, slot, index)
            }
        }
        // Each value is written with its toString, so booleans appear as true or false; the whole
        // file is replaced in one write.
        configFile().writeText(values.entries.joinToString("") { "${it.key}=${it.value}\n" })
    }

    // ---- Touch editor ----------------------------------------------------------------------------

    fun openEditor() {
        // Set before switching the view so onSaveInstanceState records Editor and onCreate reopens
        // the editor after recreation.
        screen = Screen.Editor
        setContentView(R.layout.activity_touch_editor)
        // System back leaves the editor as Done does, rather than closing the launcher.
        val back = onBackPressedDispatcher.addCallback(this) { remove(); closeEditor() }
        // Both exits remove the back callback, so once the Compose screens return, back presses
        // reach their own handlers.
        TouchLayoutEditor.attach(this) { back.remove(); closeEditor() }
    }

    private fun closeEditor() {
        // Saves the edited layout into engine.cfg before going back to the Touch screen.
        applyConfig()
        screen = Screen.Touch
        showScreens()
    }

    // ---- Gamepads ----------------------------------------------------------------------------

    fun keyboardControlsInstalled(): Boolean = resources.configuration.keyboard == Configuration.KEYBOARD_QWERTY

    fun openGamepadButtons(slot: Int) {
        // Set before go() so the button editor opens on the right slot.
        buttonsSlot = slot
        go(Screen.GamepadButtons)
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Checked before normal dispatch so the press that assigns a pad does not also activate a
        // focused button; GamepadSlots.capture accepts only key downs, so the matching key up
        // passes through.
        if (capture(event)) return true
        return super.dispatchKeyEvent(event)
    }

    override fun dispatchGenericMotionEvent(event: MotionEvent): Boolean {
        if (capture(event)) return true
        return super.dispatchGenericMotionEvent(event)
    }

    /** After Assign, the next press on a game controller assigns that pad to the slot. */
    private fun capture(event: android.view.InputEvent): Boolean {
        val slot = capturingSlot
        // Non-controller and non-press events return false here, so keyboard and touch input keep
        // working while a capture is armed.
        if (slot < 0 || !GamepadSlots.capture(prefs, slot, event)) return false
        capturingSlot = -1
        // The assignment was written to prefs, which Compose does not observe; the bump makes the
        // gamepad screen resolve slots again.
        padsChanged++
        return true
    }

    internal fun confirmWriteControls(kind: ControlProfile.Kind) {
        val gamepads = kind == ControlProfile.Kind.GAMEPADS
        dialog = Dialog(
            getString(if (gamepads) R.string.controls_write_gamepads else R.string.controls_write_keyboard),
            getString(if (gamepads) R.string.controls_write_gamepads_message else R.string.controls_write_keyboard_message),
            getString(android.R.string.ok),
            onConfirm = { status = getString(writeControls(kind)) },
        )
    }

    private fun writeControls(kind: ControlProfile.Kind): Int {
        // Checks in order: an active set, then that the game is not running, then the write
        // itself; a false result from ControlProfile.write reports no config.
        val set = activeSet ?: return R.string.controls_write_no_config
        if (gameRunning()) return R.string.controls_write_game_running
        return try {
            if (ControlProfile.write(set.folder, kind)) R.string.controls_write_done else R.string.controls_write_no_config
        } catch (e: java.io.IOException) {
            AppLog.w(TAG, "writing controls failed", e)
            R.string.controls_write_failed
        }
    }

    // ---- Saves ---------------------------------------------------------------------------------

    fun launchSaveExport() {
        val set = activeSet
        when {
            set == null -> status = getString(R.string.saves_no_active_data)
            // Checked before the picker, which would leave an empty file behind.
            DataSetManager.saveFiles(set.folder).isEmpty() -> status = getString(R.string.saves_not_found)
            else -> saveExportPicker.launch("saves.zip")
        }
    }

    fun launchSaveImport() {
        if (activeSet == null) status = getString(R.string.saves_no_active_data) else saveImportPicker.launch(arrayOf("application/zip"))
    }

    private fun exportSaves(uri: Uri) {
        val set = activeSet ?: return
        val settings = prefs.getBoolean("saves_include_settings", false)
        runBusy({
            contentResolver.openOutputStream(uri)!!.use { DataSetManager.exportSaves(set.folder, settings, it) }
        }) { count -> getString(if (count > 0) R.string.saves_export_complete else R.string.saves_not_found) }
    }

    private fun importSaves(uri: Uri) {
        val set = activeSet ?: return
        runBusy({
            // An open failure is wrapped as an ImportException so runBusy reports it with the
            // saves_open_failed text.
            val input = try {
                contentResolver.openInputStream(uri)!!
            } catch (e: Exception) {
                throw DataSetManager.ImportException(R.string.saves_open_failed, e.message)
            }
            input.use { DataSetManager.importSaves(set.folder, it) }
        }) { backup -> getString(if (backup) R.string.saves_import_complete else R.string.saves_import_complete_no_backup) }
    }

    // ---- Launcher settings ---------------------------------------------------------------------

    fun launchLauncherExport() {
        // An empty preference set is reported instead of opening the picker for a file with only a
        // header.
        if (prefs.all.isEmpty()) status = getString(R.string.launcher_nothing_to_export)
        else launcherExportPicker.launch("launcher-settings.txt")
    }

    fun launchLauncherImport() = launcherImportPicker.launch(arrayOf("text/plain", "*/*"))

    private fun exportLauncherSettings(uri: Uri) {
        runBusy({
            contentResolver.openOutputStream(uri)!!.bufferedWriter().use { writeSettings(it) }
        }) { getString(R.string.launcher_export_complete) }
    }

    private fun importLauncherSettings(uri: Uri) {
        runBusy({
            // A null result from readSettings ends the work with null, which done reports as the
            // wrong format without touching the current settings.
            val values = contentResolver.openInputStream(uri)!!.bufferedReader().use { readSettings(it) }
                ?: return@runBusy null
            // The current settings are kept first, so an import can be undone by hand.
            val backup = prefs.all.isNotEmpty()
            // Written from the current preferences before they are replaced.
            if (backup) File(filesDir, "launcher-settings.bak").bufferedWriter().use { writeSettings(it) }
            replaceSettings(values)
            backup
        }) { backup ->
            when (backup) {
                null -> getString(R.string.launcher_wrong_format)
                else -> {
                    // The screens read their settings when composed: start again to show the imported ones.
                    recreate()
                    getString(if (backup) R.string.launcher_import_complete else R.string.launcher_import_complete_no_backup)
                }
            }
        }
    }

    /** The launcher settings file: a header line, then one "type key=value" line a preference. */
    private fun writeSettings(out: java.io.Writer) {
        // Example line: "int fps_cap=60". Types come from each stored value's runtime class, so
        // readSettings can restore the same preference type.
        out.write(SETTINGS_HEADER + "\n")
        for ((key, value) in prefs.all.toSortedMap()) {
            val type = when (value) {
                is Boolean -> "boolean"; is Int -> "int"; is Long -> "long"; is Float -> "float"; else -> "string"
            }
            // Backslashes are doubled before newlines become \n; in the other order the backslash
            // added for a newline would itself be doubled.
            out.write("$type $key=${value.toString().replace("\\", "\\\\").replace("\n", "\\n")}\n")
        }
    }

    /** The preferences of a settings file, or null when it is not one. */
    private fun readSettings(input: java.io.BufferedReader): Map<String, Any>? {
        // The first line must match the header after trimming, or the whole input is rejected.
        if (input.readLine()?.trim() != SETTINGS_HEADER) return null
        val values = linkedMapOf<String, Any>()
        for (line in input.readLines().filter { it.isNotBlank() }) {
            // For "int fps_cap=60" this gives type "int", key "fps_cap" and text "60".
            val type = line.substringBefore(' ')
            val key = line.substringAfter(' ').substringBefore('=')
            // One pass, so an escaped backslash followed by n stays a backslash and n.
            val text = ESCAPE.replace(line.substringAfter('=', "")) { if (it.groupValues[1] == "n") "\n" else it.groupValues[1] }
            // Any bad line rejects the whole file, so a malformed import never applies part of its
            // settings.
            if (key.isEmpty() || !line.contains('=')) return null
            // toBoolean gives true only for "true", ignoring case, so any other boolean text reads
            // as false rather than failing.
            values[key] = when (type) {
                "boolean" -> text.toBoolean(); "int" -> text.toIntOrNull() ?: return null
                "long" -> text.toLongOrNull() ?: return null; "float" -> text.toFloatOrNull() ?: return null
                "string" -> text; else -> return null
            }
        }
        return values
    }

    private fun replaceSettings(values: Map<String, Any>) {
        // Which data set is active is not a setting: an import keeps the current one.
        val active = prefs.getString(DataSetManager.ACTIVE_KEY, null)
        // clear() drops every key missing from the file, so the result matches the file exactly
        // apart from the active set.
        val edit = prefs.edit().clear()
        for ((key, value) in values) {
            when (value) {
                is Boolean -> edit.putBoolean(key, value); is Int -> edit.putInt(key, value)
                is Long -> edit.putLong(key, value); is Float -> edit.putFloat(key, value)
                else -> edit.putString(key, value.toString())
            }
        }
        // Putting a null string removes the key, so if no set was active, none is after the
        // import. commit() writes synchronously before the caller's recreate().
        edit.putString(DataSetManager.ACTIVE_KEY, active).commit()
    }

    // ---- Logs ----------------------------------------------------------------------------------

    fun launchLogExport() = logExportPicker.launch("logs.zip")

    private fun exportLogs(uri: Uri) {
        runBusy({
            // A null output stream throws inside the work, and runBusy turns that into the status
            // text.
            contentResolver.openOutputStream(uri)!!.use { LogBundle.zip(this, it) }
        }) { getString(R.string.logs_exported) }
    }

    /** Packs the logs and shares them; mail addresses them to the developers. */
    fun sendLogs(mail: Boolean) {
        // The zip is packed off the main thread; the chooser starts from done, on the main thread.
        runBusy({ LogBundle.pack(this) }) { zip ->
            val uri = FileProvider.getUriForFile(this, "$packageName.logs", zip)
            // The read grant lets the receiving app open the content Uri without other storage
            // access.
            val send = Intent(Intent.ACTION_SEND).setType("application/zip")
                .putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            if (mail) {
                send.putExtra(Intent.EXTRA_EMAIL, arrayOf(getString(R.string.developer_email)))
                    .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.logs_mail_subject))
                    .putExtra(Intent.EXTRA_TEXT, getString(R.string.logs_mail_text))
            }
            startActivity(Intent.createChooser(send, getString(R.string.logs_share_title)))
            getString(R.string.logs_packed)
        }
    }

    fun confirmClearLogs() {
        // Clearing is refused while the game runs and no dialog is shown.
        if (gameRunning()) {
            status = getString(R.string.logs_clear_game_running)
            return
        }
        dialog = Dialog(getString(R.string.logs_clear), getString(R.string.logs_clear_message), getString(R.string.logs_clear),
            onConfirm = {
                LogBundle.clear(this)
                status = getString(R.string.logs_cleared)
                logsChanged++
            })
    }

    private companion object {
        const val TAG = "Launcher"
        /**
         * readSettings requires exactly this first line, so changing it makes earlier exports
         * unreadable.
         */
        const val SETTINGS_HEADER = "# launcher settings 1"
        /**
         * Matches a backslash and the single character after it: "n" becomes a newline and any
         * other character stands for itself, so "\\" reads as one backslash.
         */
        val ESCAPE = Regex("""\\(.)""")
    }
}
