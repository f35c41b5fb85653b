/*
 * Builds the app's single navigation host and the bottom bar that switches between the top-level
 * tabs. The current back-stack entry is observed as state, so the bar recomposes on each
 * navigation. The bar is shown only while the current route is one of the tab routes; tool screens
 * render without it. A tab click pops back to the start destination, saving the state it leaves
 * and restoring the tab's saved state. Each destination is registered under its route with the
 * host's slide transitions, and the tabs override only their enter transition.
 */
package com.altebex.app.ui.navigation

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.altebex.app.ui.screen.HomeScreen

/**
 * The app: Home, History and Profile as the three top-level destinations, reached from the
 * bottom bar, and the seven tools, each with its route.
 */
@Composable
fun ScanApp() {
    val nav = rememberNavController()
    // entry is null until the graph has a current destination; then no route matches and the bar
    // stays hidden.
    val entry by nav.currentBackStackEntryAsState()
    // Each triple is route, label and icon, in bar order.
    val topLevel = listOf(Triple(Routes.HOME, "首页", Icons.Default.Home), Triple(Routes.HISTORY, "历史", Icons.Default.History),
        Triple(Routes.PROFILE, "我的", Icons.Default.Person))
    Scaffold(bottomBar = {
        if (topLevel.any { it.first == entry?.destination?.route }) NavigationBar {
            topLevel.forEach { (route, label, icon) ->
                NavigationBarItem(
                    selected = entry?.destination?.route == route,
                    onClick = {
                        nav.navigate(route) {
                            // Popping to the start destination keeps at most one tab above Home,
                            // and saveState keeps what was popped so that tab can be restored
                            // later.
                            popUpTo(nav.graph.findStartDestination().id) { saveState = true }
                            // Tapping the tab that is already showing does not stack a second copy
                            // of it.
                            launchSingleTop = true
                            restoreState = true
                        }
                    },
                    icon = { Icon(icon, contentDescription = null) },
                    label = { Text(label) }
                )
            }
        }
    }) { pad ->
        NavHost(nav, startDestination = Routes.HOME, modifier = Modifier.padding(pad),
            enterTransition = ScanAppEnterTransition, exitTransition = ScanAppExitTransition,
            popEnterTransition = ScanAppPopEnterTransition, popExitTransition = ScanAppPopExitTransition) {
            // The tab routes replace the host's enter transition with ComposableEnterTransition
            // and keep the host's exit and pop transitions.
            composable(Routes.HOME, enterTransition = { ComposableEnterTransition() }) { HomeScreen(nav) }
            composable(Routes.HISTORY, enterTransition = { ComposableEnterTransition() }, content = historyDestination)
            // ProfileRoute(nav) yields destination content that is called at once with this
            // animated scope and the back-stack entry.
            composable(Routes.PROFILE, enterTransition = { ComposableEnterTransition() }) { ProfileRoute(nav)(this, it) }
            // Tool routes use all four transitions set on the NavHost.
            composable(Routes.OCR_CAMERA) { OcrCameraRoute(nav)(this, it) }
            composable(Routes.IMG_TO_PDF) { ImgToPdfRoute(nav)(this, it) }
            composable(Routes.IMG_TO_PPT) { ImageToPptRoute(nav)(this, it) }
            composable(Routes.IMG_STITCH) { ImageStitchRoute(nav)(this, it) }
            composable(Routes.PDF_TO_WORD) { PdfToWordRoute(nav)(this, it) }
            composable(Routes.TABLE_EXCEL) { TableExcelRoute(nav)(this, it) }
            composable(Routes.WORD_TO_PDF) { WordToPdfRoute(nav)(this, it) }
        }
    }
}
