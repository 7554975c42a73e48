/*
 * Keeps two composable lambdas for launcher screens: a Row-scoped cancel label that uses the
 * platform's localized Cancel string in MenuBlue, and a muted caption.
 */
package dev.welrero.port

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp

/**
 * The RowScope receiver lets cancelLabel be passed as a TextButton content slot, while callers
 * supply the caption's modifier and alignment.
 */
object LauncherScreensLambdas {
  // Label of the cancel TextButton.
  internal val cancelLabel: @Composable RowScope.() -> Unit = {
    Text(
      text = stringResource(android.R.string.cancel),
      color = GameColors.MenuBlue
    )
  }

  // Small muted caption with wide letter spacing.
  internal val mutedCaption: @Composable (text: String, modifier: Modifier, align: TextAlign) -> Unit =
      { text, modifier, align ->
        Text(
          text = text,
          modifier = modifier,
          color = GameColors.Muted,
          fontSize = 12.sp,
          letterSpacing = 1.sp,
          textAlign = align
        )
      }
}
