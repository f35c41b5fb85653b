/*
 * Wraps ImgToPdfScreen as callable destination content that forwards only the controller this
 * route holds.
 */
package com.altebex.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.altebex.app.ui.screen.ImgToPdfScreen

internal class ImgToPdfRoute(
    private val navController: NavHostController,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    /**
     * The scope and back-stack entry are both ignored, so route arguments never reach the screen.
     */
    @Composable
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        ImgToPdfScreen(navController)
    }
}
