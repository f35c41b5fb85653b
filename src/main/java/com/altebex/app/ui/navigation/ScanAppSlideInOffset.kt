package com.altebex.app.ui.navigation

/**
 * Mirror of ScanAppPopExitSlideOffset: a new screen slides in from a quarter width to the right,
 * where a popped one slides out to.
 */
object ScanAppSlideInOffset : (Int) -> Int {
    override fun invoke(fullWidth: Int): Int = fullWidth / 4
}
