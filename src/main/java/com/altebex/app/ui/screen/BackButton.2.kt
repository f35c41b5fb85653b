package com.altebex.app.ui.screen

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

@Composable
private fun BackButton(navController: NavHostController) {
    // Pops a single back-stack entry; no specific route is targeted.
    TextButton(onClick = { navController.popBackStack() }) { Text("返回首页") }
}
