/*
 * Supplies buttons that pop the navigation back stack on each click: a class usable as a
 * composable lambda, with a white labelLarge label, and a private composable with default text
 * styling.
 */
package com.altebex.app.ui.screen

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.navigation.NavHostController

class BackButton(
    private val navController: NavHostController
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // If there is no entry to pop, popBackStack returns false and nothing changes.
        TextButton(
            onClick = { navController.popBackStack() },
            content = {
            Text(
                text = "返回",
                style = MaterialTheme.typography.labelLarge,
                color = Color.White
            )
        }
    )
    }
}

@Composable
private fun BackHomeButton(navController: NavHostController) {
    TextButton(onClick = { navController.popBackStack() }) { Text("返回首页") }
}
