/*
 * Provides a back-arrow icon composable tinted MenuBlue that mirrors itself in right-to-left
 * layouts.
 */
package dev.welrero.port

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * A null contentDescription leaves the icon unlabelled for accessibility.
 */
object LauncherThemeLambdas {
  // Back arrow icon.
  internal val backArrow: @Composable () -> Unit = {
    Icon(
      Icons.AutoMirrored.Filled.ArrowBack,
      contentDescription = null,
      tint = GameColors.MenuBlue
    )
  }
}
