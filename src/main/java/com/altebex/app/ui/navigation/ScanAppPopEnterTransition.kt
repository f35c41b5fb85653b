/*
 * Enter animation that is a plain 220 ms fade-in with no slide, the same length as
 * ScanAppExitTransition; the scope argument is not read.
 */
package com.altebex.app.ui.navigation

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.fadeIn
import androidx.compose.animation.core.tween
import androidx.navigation.NavBackStackEntry

object ScanAppPopEnterTransition : (AnimatedContentTransitionScope<NavBackStackEntry>) -> EnterTransition {
    override fun invoke(
        scope: AnimatedContentTransitionScope<NavBackStackEntry>,
    ): EnterTransition = fadeIn(tween(220))
}
