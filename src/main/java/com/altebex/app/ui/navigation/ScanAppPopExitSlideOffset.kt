/*
 * Returns a quarter of the width, truncated: 1080 gives 270, and 1081 also gives 270.
 */
package com.altebex.app.ui.navigation

object ScanAppPopExitSlideOffset : (Int) -> Int {
    override fun invoke(fullWidth: Int): Int = fullWidth / 4
}
