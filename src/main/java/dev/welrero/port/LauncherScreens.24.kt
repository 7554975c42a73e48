@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package dev.welrero.port

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.unit.Dp

// Scope-update functions that re-invoke TouchScreen and TwoPanes with updated change flags.

internal fun touchScreenLambda(activity: LauncherActivity, changed: Int, `$composer`: Composer, `$force`: Int): Unit {
    // Setting bit 0 of the change flags forces TouchScreen to recompose rather than skip, even
    // when its inputs compare equal.
    TouchScreen(activity, `$composer`, updateChangedFlags(changed or 1));
    return Unit
}

internal fun twoPanesLambda(
    leftWeight: Dp,
    stack: Boolean,
    left: Function4<ColumnScope, Dp, Composer, Int, Unit>,
    right: Function4<ColumnScope, Dp, Composer, Int, Unit>,
    `$changed`: Int,
    `$changed1`: Int,
    `$composer`: Composer,
    `$force`: Int
): Unit {
    // Only the first flags word gets bit 0; `$changed1` passes through unchanged.
    TwoPanes(leftWeight, stack, left, right, `$composer`, updateChangedFlags(`$changed` or 1), `$changed1`);
    return Unit
}
