package dev.welrero.port

import android.content.SharedPreferences
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.integerArrayResource
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.background

@Composable
internal fun DisplayScreen(activity: LauncherActivity) {
    val preferences = remember { GamePreferences.get(activity) }

    val orientationValues = stringArrayResource(R.array.orientation_values)
    // With nothing stored, this falls back to the second entry of orientation_values, so that
    // array needs at least two entries.
    val orientationState = remember {
        mutableIntStateOf(
            orientationIndex(orientationValues, activity.selectedStringPreference("screen_orientation", orientationValues[1]))
        )
    }

    val fpsCaps = integerArrayResource(R.array.fps_caps)
    val fpsState = remember {
        // With no stored cap, this starts from 60.
        mutableIntStateOf(fpsIndex(fpsCaps, preferences.getInt("fps_cap", 60)))
    }

    ScreenFrame(
        stringResource(R.string.screen_display),
        onBack = { activity.go(LauncherActivity.Screen.Main) },
    ) {
        TwoPanes(
            first = { modifier, _ ->
                Panel(modifier) {
                    Label(stringResource(R.string.orientation_label))
                    // The order of these labels must match R.array.orientation_values, because the
                    // chosen index i selects orientationValues[i].
                    val choices = listOf(
                        stringResource(R.string.orientation_auto),
                        stringResource(R.string.orientation_landscape),
                        stringResource(R.string.orientation_landscape_reverse),
                    )
                    val onSelect = remember(preferences, orientationValues, activity) {
                        { i: Int ->
                            orientationState.intValue = i
                            // commit() writes synchronously, so the new value is stored before the
                            // orientation is requested again two lines below.
                            preferences.edit()
                                .putString("screen_orientation", orientationValues[i])
                                .commit()
                            activity.requestedOrientation = activity.launcherOrientation()
                            Unit
                        }
                    }
                    ChoiceList(choices, orientationState.intValue, onSelect)
                }
            },
            second = { modifier, _ ->
                Panel(modifier) {
                    Label(stringResource(R.string.fps_cap_label))
                    // The order of these labels must match R.array.fps_caps, because the chosen
                    // index i selects fpsCaps[i].
                    val choices = listOf(
                        stringResource(R.string.fps_30),
                        stringResource(R.string.fps_60),
                        stringResource(R.string.fps_unlimited),
                    )
                    val onSelect = remember(preferences, fpsCaps) {
                        { i: Int ->
                            fpsState.intValue = i
                            // apply() stores the value in the background, since nothing here reads
                            // it back right away.
                            preferences.edit().putInt("fps_cap", fpsCaps[i]).apply()
                            Unit
                        }
                    }
                    ChoiceList(choices, fpsState.intValue, onSelect)

                    MenuButton(
                        stringResource(R.string.screen_adjustment),
                        onClick = remember(activity) { { activity.go(LauncherActivity.Screen.Adjustment) } },
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            },
        )
    }
}

/** Position of the stored orientation in [values]; an unknown value selects the first entry. */
private fun orientationIndex(values: Array<String>, value: String): Int =
    GamePreferences.indexOf(values, value).coerceAtLeast(0)

/** Position of the stored frame-rate cap in [caps]; an unknown cap selects the first entry. */
private fun fpsIndex(caps: IntArray, cap: Int): Int =
    GamePreferences.indexOf(caps, cap).coerceAtLeast(0)

@Composable
internal fun NetworkScreen(activity: LauncherActivity) {
    val preferences = remember { GamePreferences.get(activity) }
    // Index 1 stands for port 1030, index 0 for the default port 9803.
    val portState = remember {
        // Any stored port other than 1030, including unexpected values, shows as index 0.
        mutableIntStateOf(if (preferences.getInt("network_port", 9803) == 1030) 1 else 0)
    }
    // Without keys, the address is read once while this screen stays composed and is not refreshed
    // if the network changes.
    val address = remember { localNetworkAddress() }
    ScreenFrame(
        stringResource(R.string.network_title),
        onBack = { activity.go(LauncherActivity.Screen.Main) },
    ) {
        Panel(Modifier.widthIn(max = 640.dp)) {
            if (address != null) {
                val text = stringResource(R.string.network_address, address)
                // Only the first occurrence of the address in the sentence is highlighted.
                val start = text.indexOf(address)
                Text(
                    buildAnnotatedString {
                        append(text)
                        // Highlight the address inside the formatted sentence.
                        if (start >= 0) {
                            addStyle(
                                SpanStyle(color = GameColors.gold, fontWeight = FontWeight.Bold),
                                start,
                                start + address.length,
                            )
                        }
                    },
                    color = GameColors.silver,
                    style = MaterialTheme.typography.titleMedium,
                )
            } else {
                Hint(stringResource(R.string.network_no_address), color = GameColors.silver)
            }
        }
        Panel(Modifier.widthIn(max = 640.dp)) {
            networkPortPanel(preferences, portState)
        }
        Hint(
            stringResource(R.string.network_hint),
            modifier = Modifier.widthIn(max = 640.dp),
        )
    }
}
