/*
 * Drives the settings screens from the main menu and checks that each choice is stored in
 * preferences, applied to the activity and shown as selected after the activity is recreated. The
 * node and click helpers scroll where a screen scrolls and wait for idle after each click. Two
 * tests start with a German device locale, and one checks the fallback for stored values the
 * screens do not offer. The advanced test toggles debug mode and options, then checks that reset
 * removes their keys.
 */
package dev.welrero.port

import android.content.pm.ActivityInfo
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.text.font.FontWeight
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The settings screens tried from the main menu: each choice is stored, applied and shown again after a restart. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w900dp-h480dp-land")
class SettingsScreensTest {
    @get:Rule val compose = createAndroidComposeRule<LauncherActivity>()
    private val a get() = compose.activity
    private val prefs get() = GamePreferences.get(a)

    /**
     * runCatching swallows the scroll failure, so one helper serves both scrolling screens and the
     * main menu.
     */
    private fun node(text: String) = compose.onNodeWithText(text).apply { runCatching { performScrollTo() } } // the main menu doesn't scroll
    private fun node(id: Int) = node(a.getString(id))
    private fun click(text: String) { node(text).performClick(); compose.waitForIdle() }
    private fun click(id: Int) = click(a.getString(id))
    /**
     * Recreates the activity, which makes it read every choice back from preferences.
     */
    private fun restart() { compose.activityRule.scenario.recreate(); compose.waitForIdle() }

    @Test
    fun displayOrientationAppliesAtOnceAndChoicesSurviveARestart() {
        click(R.string.display_settings)
        click(R.string.orientation_landscape_reverse)
        // The orientation applies at once, before any restart.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, a.requestedOrientation)
        click(R.string.fps_unlimited)
        assertEquals("landscape_reverse", prefs.getString("screen_orientation", null))
        // Unlimited is stored as 0; the default of -1 would show that no key was written.
        assertEquals(0, prefs.getInt("fps_cap", -1))
        restart()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, a.requestedOrientation)
        node(R.string.orientation_landscape_reverse).assertIsSelected()
        node(R.string.fps_unlimited).assertIsSelected()
    }

    @Test
    fun networkPortIsStoredAndShownAgain() {
        click(R.string.network_title)
        click(R.string.network_port_original)
        // The original port choice stores 1030.
        assertEquals(1030, prefs.getInt("network_port", 0))
        restart()
        node(R.string.network_port_original).assertIsSelected()
    }

    @Test
    fun forceFeedbackOutputIsStoredWithItsNote() {
        click(R.string.controls_hub)
        click(R.string.controls_force_feedback)
        click(R.string.force_feedback_phone)
        assertEquals("phone", GamePreferences.forceFeedback(prefs))
        restart()
        node(R.string.force_feedback_phone).assertIsSelected()
        // The phone choice shows its note beside it.
        node(R.string.force_feedback_phone_note).assertIsDisplayed()
    }

    @Test
    fun languageChoiceRestartsInThatLanguage() {
        click(R.string.language_label)
        // The third entry in language_names stores "de", and the screen switches to German
        // straight away.
        click(a.resources.getStringArray(R.array.language_names)[2])
        assertEquals("de", prefs.getString("ui_language", null))
        node("Sprache").assertIsDisplayed()
        node(a.resources.getStringArray(R.array.language_names)[2]).assertIsSelected()
    }

    @Test
    @Config(qualifiers = "de-w900dp-h480dp-land")
    fun systemLanguageFollowsTheDevice() {
        // With no stored language, the German device locale applies.
        node("Spielen").assertIsDisplayed()
    }

    @Test
    @Config(qualifiers = "de-w900dp-h480dp-land")
    fun storedValuesTheScreensDoNotOfferFallBack() {
        // An unknown language falls back to the device's German, and an unoffered force-feedback
        // value shows as off.
        prefs.edit().putString("ui_language", "xx").putString("force_feedback", "vibrate").commit()
        restart()
        node("Spielen").assertIsDisplayed()
        // go jumps straight to the screen without the menu.
        a.go(LauncherActivity.Screen.ForceFeedback)
        compose.waitForIdle()
        node(R.string.force_feedback_off).assertIsSelected()
    }

    @Test
    fun orientationMappingOutsideDesktopMode() {
        assertFalse(DesktopMode.active(a)) // stock Android lacks the desktop-mode fields
        // With no stored orientation this gives LANDSCAPE, while "auto" maps to SENSOR_LANDSCAPE.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.launcherOrientation())
        prefs.edit().putString("screen_orientation", "auto").commit()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, a.launcherOrientation())
    }

    @Test
    fun debugSwitchTogglesLoggingAndOptionsAndResetRestoresDefaults() {
        val trace = DebugOptions.TRACES[0]
        click(R.string.advanced_title)
        // The trace options stay hidden until debug mode is on.
        compose.onNodeWithText(a.getString(R.string.debug_traces)).assertDoesNotExist()
        click(R.string.debug_mode)
        // One switch enables logging, the activity flag and the stored preference together.
        assertTrue(AppLog.enabled() && a.debugMode && prefs.getBoolean(DebugOptions.ENABLED, false))
        click(trace.description)
        click(R.string.debug_depth16_on)
        assertTrue(prefs.getBoolean(trace.preference(), false))
        restart()
        node(trace.description).assertIsOn()
        node(R.string.debug_depth16_on).assertIsSelected()
        // Reset removes the option keys rather than writing defaults, as checked below.
        click(R.string.debug_reset)
        node(trace.description).assertIsOff()
        node(R.string.debug_depth16_auto).assertIsSelected()
        assertFalse(prefs.contains(trace.preference()) || prefs.contains("debug_depth16"))
        // Switching debug mode off disables logging and hides the options again.
        click(R.string.debug_mode)
        assertFalse(AppLog.enabled() || a.debugMode)
        compose.onNodeWithText(a.getString(R.string.debug_traces)).assertDoesNotExist()
    }

    @Test
    fun helpScreensShowBoldRunsAndTheFaqItsControlIcons() {
        click(R.string.controls_hub)
        click(R.string.controls_gamepad)
        click(R.string.controls_help)
        // The first annotated string of the node that holds the split-setup help text.
        val help = compose.onNode(hasText(a.getText(R.string.help_split_setup).toString(), substring = true))
            .fetchSemanticsNode().config[SemanticsProperties.Text][0]
        assertTrue(help.spanStyles.any { it.item.fontWeight == FontWeight.Bold })
        a.go(LauncherActivity.Screen.Faq)
        compose.waitForIdle()
        val faq = compose.onNode(hasText(a.getText(R.string.faq_lights).toString(), substring = true))
            .fetchSemanticsNode().config[SemanticsProperties.Text][0]
        // Control icons are inline content, found through Compose's inlineContent annotation tag.
        val icons = faq.getStringAnnotations("androidx.compose.foundation.text.inlineContent", 0, faq.length)
        assertEquals(setOf("✓", "←", "↻", "☼"), icons.map { it.item }.toSet())
    }
}
