package dev.welrero.port

import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Density
import java.net.Inet4Address
import java.net.NetworkInterface
import java.net.SocketException
import kotlin.collections.iterator
import kotlinx.coroutines.launch
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Port choice on the network screen. The selected index is kept in [portState]
 * and the matching port number is saved to the preferences.
 */
@Composable
internal fun ColumnScope.networkPortPanel(
    preferences: SharedPreferences,
    portState: MutableIntState,
) {
    Label(stringResource(R.string.network_port_label))
    // Index 1 saves 1030; any other index, including 0, saves 9803.
    ChoiceList(
        labels = listOf(
            stringResource(R.string.network_port_modern),
            stringResource(R.string.network_port_original),
        ),
        selectedIndex = portState.intValue,
        onSelect = { index ->
            portState.intValue = index
            preferences.edit()
                .putInt(
                    "network_port",
                    if (index == 1) 1030
                    else 9803,
                )
                .apply()
        },
    )
}

/**
 * The device's IPv4 address for display on the network screen -- the best-scoring
 * address of the interfaces that are up and not loopback. Addresses with a broadcast
 * address, site-local addresses and Wi-Fi / Ethernet interface names score higher.
 * Returns null when no interfaces are listed; on a socket error the best address
 * found so far is returned.
 */
internal fun localNetworkAddress(): String? {
    // Declared outside the try so the catch block can still return the best address found before
    // the SocketException.
    var best: String? = null
    return try {
        // Starts below zero so that even a score-0 IPv4 address is taken when it is the only one.
        var bestScore = -1
        val ifaces = NetworkInterface.getNetworkInterfaces() ?: return null
        for (iface in ifaces) {
            if (!iface.isUp || iface.isLoopback) continue
            val name = iface.name.orEmpty()
            for (addr in iface.interfaceAddresses) {
                val ip = addr.address as? Inet4Address ?: continue
                var score = 0
                if (addr.broadcast != null) score += 4         // has a broadcast address
                if (ip.isSiteLocalAddress) score += 2          // private address range
                // Plain prefix test, so any name beginning with "en" or "ap" gets the point.
                // Scores range from 0 to 7, e.g. broadcast plus site-local on "wlan0" gives 4 + 2
                // + 1 = 7.
                if (listOf("wlan", "swlan", "ap", "eth", "en").any { name.startsWith(it) }) score += 1
                // Strict comparison: among equal scores the first address listed is kept.
                if (score > bestScore) { bestScore = score; best = ip.hostAddress }
            }
        }
        best
    } catch (e: SocketException) {
        AppLog.w("NFS3Launcher", "no network interfaces: $e")
        best
    }
}

/**
 * Display adjustment screen: gamma, brightness and contrast, previewed on two
 * sample pictures shown in a pager. Every change redraws the preview.
 */
@Composable
internal fun AdjustmentScreen(activity: LauncherActivity) {
    val preferences = remember { GamePreferences.get(activity) }
    var gamma by remember { mutableIntStateOf(ScreenAdjustment.gammaPercent(preferences)) }
    var brightness by remember { mutableIntStateOf(ScreenAdjustment.brightnessPercent(preferences)) }
    var contrast by remember { mutableIntStateOf(ScreenAdjustment.contrastPercent(preferences)) }

    // Writes all three values together, so each slider change also stores the other two as they
    // stand. edit without commit applies the write asynchronously.
    fun save() {
        preferences.edit()
            .putInt("display_gamma", gamma)
            .putInt("display_brightness", brightness)
            .putInt("display_contrast", contrast)
            .apply()
    }

    // The sample pictures, their editable copies and a scratch buffer,
    // decoded once and reused by every redraw.
    val samples = remember {
        arrayOf(
            BitmapFactory.decodeResource(activity.resources, R.drawable.adjust_sample_bright),
            BitmapFactory.decodeResource(activity.resources, R.drawable.adjust_sample_dark),
        )
    }
    // Mutable copies receive each redraw while the decoded samples stay untouched, so every curve
    // is applied to the original pixels and adjustments never compound.
    val previewBitmaps = remember { samples.map { it.copy(Bitmap.Config.ARGB_8888, true) } }
    // Sized for the larger sample so one buffer serves both pictures.
    val scratch = remember { IntArray(samples.maxOf { it.width * it.height }) }

    // Counts finished redraws; the preview is redrawn after composition
    // (LaunchedEffect) whenever one of the percentages changes.
    val previewDrawn = remember { mutableIntStateOf(0) }
    LaunchedEffect(gamma, brightness, contrast) {
        val curve = ScreenAdjustment.curve(gamma, brightness, contrast)
        samples.forEachIndexed { i, sample ->
            ScreenAdjustment.apply(sample, previewBitmaps[i], curve, scratch)
        }
        // The preview bitmaps are changed in place and keep the same references, so this counter,
        // passed as the preview's refresh, is the value that changes after a redraw.
        previewDrawn.intValue++
    }

    // Two pages, one per entry in samples.
    val pagerState = rememberPagerState { samples.size }
    val scope = rememberCoroutineScope()
    val sampleLabels = listOf(
        stringResource(R.string.sample_bright),
        stringResource(R.string.sample_dark),
    )
    // A tap on the preview returns to the first sample.
    val onPreviewTap = { scope.launch { animateToPage(pagerState, 0) }; Unit }
    // Scaling density shrinks both dp and sp sizes; e.g. a density of 3.0 becomes 2.55 px per dp,
    // while the user's font scale is kept.
    val density = LocalDensity.current

    // The content is laid out at 85% of the device density.
    CompositionLocalProvider(
        LocalDensity provides Density(
            density = density.density * 0.85f,
            fontScale = density.fontScale,
        )
    ) {
        ScreenFrame(
            title = stringResource(R.string.screen_adjustment),
            onBack = { activity.go(LauncherActivity.Screen.Display) },
            trailing = {
                QuietButton(stringResource(R.string.adjust_reset), {
                    // 100 lies inside every slider range and is the lowest gamma allowed (100..250),
                    // so a reset also puts gamma at its minimum.
                    gamma = 100
                    brightness = 100
                    contrast = 100
                    save()
                })
            },
            scrollable = false,
        ) {
            TwoPanes(first = { m, narrow ->
                // Narrow layouts scroll the whole screen, so only the wide pane scrolls by itself
                Column(
                    modifier = if (narrow) m else m.verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    Hint(stringResource(R.string.adjust_hint))
                    // Values are whole percentages. Gamma cannot go below 100, while brightness and
                    // contrast can go down to 50.
                    SliderRow(
                        stringResource(R.string.gamma_label), gamma, 100..250, { "$it%" },
                        onChange = { gamma = it; save() })
                    SliderRow(
                        stringResource(R.string.brightness_label), brightness, 50..150,
                        { "$it%" }, onChange = { brightness = it; save() })
                    SliderRow(
                        stringResource(R.string.contrast_label), contrast, 50..200, { "$it%" },
                        onChange = { contrast = it; save() })
                }
            }, second = { m, narrow ->
                adjustmentScreenContent(
                    sampleLabels, pagerState, previewBitmaps, previewDrawn, scope, m.clickable(onClick = onPreviewTap), narrow)
            })
        }
    }
}
