package dev.welrero.port

import androidx.compose.foundation.pager.PagerState

/** Animates the pager to the given page. */
internal suspend fun animateToPage(pager: PagerState, page: Int) {
  // Suspends until the scroll animation ends, so it must run inside a coroutine.
  pager.animateScrollToPage(page)
}
