/*
 * Holds the launcher's fixed palette as ARGB colour constants. Lower-case getters return the same
 * values, so screens can use either spelling.
 */
package dev.welrero.port

import androidx.compose.ui.graphics.Color

/** Launcher colour palette. */
object GameColors {
  val Night = Color(0xFF06081A)
  val Deep = Color(0xFF0D1233)
  val Royal = Color(0xFF16205C)
  val Pill = Color(0xFF151B47)
  val PillEdge = Color(0xFF3A479C)
  val Gold = Color(0xFFE9CF4E)
  val GoldDim = Color(0xFFC8A040)
  val MenuYellow = Color(0xFFF0DE6E)
  val MenuBlue = Color(0xFFDCE6FF)
  val Silver = Color(0xFFEEF1F8)
  val Muted = Color(0xFF9FAACB)
  /**
   * The alpha byte D9 is 217 of 255, so this panel fill is about 85% opaque.
   */
  val PanelFill = Color(0xD910163F)  // translucent panel background
  // Lower-case names used by the screens.
  @get:JvmName("goldLower") val gold get() = Gold
  @get:JvmName("silverLower") val silver get() = Silver
  @get:JvmName("mutedLower") val muted get() = Muted
  @get:JvmName("menuBlueLower") val menuBlue get() = MenuBlue
  @get:JvmName("pillLower") val pill get() = Pill
  @get:JvmName("pillEdgeLower") val pillEdge get() = PillEdge
  @get:JvmName("panelFillLower") val panelFill get() = PanelFill
}
