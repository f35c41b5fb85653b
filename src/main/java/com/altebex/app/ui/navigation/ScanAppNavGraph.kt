/*
 * Registers the app's destinations as an extension on NavGraphBuilder, taking the controller that
 * the screens use to navigate. Each destination maps a fixed string route to one screen
 * composable. The three top-level routes share one fade-and-scale animation, while the tool routes
 * are plain entries.
 */
package com.altebex.app.ui.navigation

import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.core.tween
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import com.altebex.app.ui.screen.*

fun NavGraphBuilder.scanAppNavGraph(navController: NavHostController) {
    // Home pairs a 200 ms fade with a scale from 0.95 to full size on entry, and a 180 ms fade
    // with a shrink to 0.95 on exit. The outgoing screen therefore finishes 20 ms before the
    // incoming one. The pop variants repeat the same specs for back navigation.
    composable(
        route = "home",
        enterTransition = {
            fadeIn(animationSpec = tween(200)) +
                scaleIn(animationSpec = tween(200), initialScale = 0.95f)
        },
        exitTransition = {
            fadeOut(animationSpec = tween(180)) +
                scaleOut(animationSpec = tween(180), targetScale = 0.95f)
        },
        popEnterTransition = {
            fadeIn(animationSpec = tween(200)) +
                scaleIn(animationSpec = tween(200), initialScale = 0.95f)
        },
        popExitTransition = {
            fadeOut(animationSpec = tween(180)) +
                scaleOut(animationSpec = tween(180), targetScale = 0.95f)
        }
    ) {
        HomeScreen(navController)
    }

    // History and profile give only enter and exit transitions, and navigation-compose reuses
    // these for pop enter and pop exit, so back navigation animates the same as on home.
    composable(
        route = "history",
        enterTransition = {
            fadeIn(animationSpec = tween(200)) +
                scaleIn(animationSpec = tween(200), initialScale = 0.95f)
        },
        exitTransition = {
            fadeOut(animationSpec = tween(180)) +
                scaleOut(animationSpec = tween(180), targetScale = 0.95f)
        }
    ) {
        // HistoryScreen is the only screen here given no controller argument.
        HistoryScreen()
    }

    composable(
        route = "profile",
        enterTransition = {
            fadeIn(animationSpec = tween(200)) +
                scaleIn(animationSpec = tween(200), initialScale = 0.95f)
        },
        exitTransition = {
            fadeOut(animationSpec = tween(180)) +
                scaleOut(animationSpec = tween(180), targetScale = 0.95f)
        }
    ) {
        ProfileScreen(navController)
    }

    // Tool routes set no transitions and use the NavHost defaults. Each screen's back pops one
    // entry, returning to the screen that opened it.
    composable("ocr_camera") {
        OcrCameraScreen(navController)
    }

    composable("img_to_pdf") {
        ImgToPdfScreen(navController)
    }

    composable("table_excel") {
        TableExcelScreen(navController)
    }

    composable("word_to_pdf") {
        WordToPdfScreen(navController)
    }

    composable("pdf_to_word") {
        PdfToWordScreen(navController)
    }

    composable("img_stitch") {
        ImageStitchScreen(navController)
    }

    composable("img_to_ppt") {
        ImageToPptScreen(navController)
    }
}
