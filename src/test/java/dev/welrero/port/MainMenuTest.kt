/*
 * Walks every main-menu button on a fresh install and checks that each opens its screen and that
 * back returns to Main. The activity's screen property is checked alongside what is displayed, so
 * both navigation state and UI agree.
 */
package dev.welrero.port

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import dev.welrero.port.LauncherActivity.Screen
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The main menu as a new user meets it: Play waits for data, and each menu button opens its screen and comes back. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w900dp-h480dp-land")
class MainMenuTest {
    @get:Rule val compose = createAndroidComposeRule<LauncherActivity>()

    @Test
    fun mainMenuShowsAndEveryButtonRoundTrips() {
        val a = compose.activity
        // With no active data set, Play is disabled and the hint and version label are shown.
        compose.onNodeWithText(a.getString(R.string.play)).assertIsNotEnabled()
        compose.onNodeWithText(a.getString(R.string.no_active_data_set)).assertIsDisplayed()
        compose.onNodeWithText(a.versionLabel()).assertIsDisplayed()
        // Each menu label maps to the screen it should open; the label reappears as that screen's
        // title.
        val menu = listOf(
            R.string.controls_hub to Screen.Controls, R.string.display_settings to Screen.Display,
            R.string.network_title to Screen.Network, R.string.data_settings to Screen.Data,
            R.string.language_label to Screen.Language, R.string.faq_title to Screen.Faq,
            R.string.advanced_title to Screen.Advanced,
        )
        for ((label, screen) in menu) {
            compose.onNodeWithText(a.getString(label)).performClick()
            compose.waitForIdle()
            // The activity's screen property must change along with what is displayed.
            assertEquals(screen, a.screen)
            compose.onNodeWithText(a.getString(label)).assertIsDisplayed() // the screen's title
            // The back control has no text, so it is found by its content description.
            compose.onNodeWithContentDescription(a.getString(R.string.control_back)).performClick()
            compose.waitForIdle()
            assertEquals(Screen.Main, a.screen)
            // Play showing again confirms the main menu is back.
            compose.onNodeWithText(a.getString(R.string.play)).assertIsDisplayed()
        }
    }
}
