/*
 * Builds the enter animation for a navigation destination: a 200 ms fade-in combined with a 200 ms
 * scale-up from 95% to full size; the receiver scope is not read.
 */
package com.altebex.app.ui.navigation

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.fadeIn
import androidx.compose.animation.scaleIn
import androidx.compose.animation.core.tween
import androidx.navigation.NavBackStackEntry

internal fun AnimatedContentTransitionScope<NavBackStackEntry>.ComposableEnterTransition(): EnterTransition =
    fadeIn(tween(200)).plus(scaleIn(tween(200), initialScale = 0.95f))
