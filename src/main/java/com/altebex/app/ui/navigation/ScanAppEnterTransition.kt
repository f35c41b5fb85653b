/*
 * Enter animation in which content slides in horizontally and fades in at the same time, both over
 * 280 ms, so the two finish together.
 */
package com.altebex.app.ui.navigation

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.fadeIn
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.core.tween
import androidx.navigation.NavBackStackEntry

object ScanAppEnterTransition : (AnimatedContentTransitionScope<NavBackStackEntry>) -> EnterTransition {
    override fun invoke(
        scope: AnimatedContentTransitionScope<NavBackStackEntry>,
    ): EnterTransition = slideInHorizontally(tween(280), ScanAppSlideInOffset)
        .plus(fadeIn(tween(280)))
}
