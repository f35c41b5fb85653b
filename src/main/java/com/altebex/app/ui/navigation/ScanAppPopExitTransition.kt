/*
 * Exit animation that slides content toward positive x by ScanAppPopExitSlideOffset over 280 ms
 * while fading it out over 240 ms.
 */
package com.altebex.app.ui.navigation

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.core.tween
import androidx.navigation.NavBackStackEntry

object ScanAppPopExitTransition : (AnimatedContentTransitionScope<NavBackStackEntry>) -> ExitTransition {
    override fun invoke(
        scope: AnimatedContentTransitionScope<NavBackStackEntry>,
    ): ExitTransition = slideOutHorizontally(tween(280), ScanAppPopExitSlideOffset)
        .plus(fadeOut(tween(240)))
}
