/*
 * Composable that draws a text button: a click runs OcrScreenNavAction with the held
 * NavHostController, and OcrScreenNavButtonLabel supplies the content.
 */
package com.altebex.app.ui.screen

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

class OcrScreenNavButton(private val navController: NavHostController) {
    @Composable
    operator fun invoke() {
        TextButton(onClick = OcrScreenNavAction(navController), content = OcrScreenNavButtonLabel)
    }
}
