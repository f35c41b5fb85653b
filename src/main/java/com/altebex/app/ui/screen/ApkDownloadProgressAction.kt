package com.altebex.app.ui.screen

// Reports APK download progress into the update state
class ApkDownloadProgressAction(
    private val updateProgress: androidx.compose.runtime.MutableState<Int>
) : (Int) -> Unit {
    /**
     * Passes progress through unchanged; no clamping or range check happens here.
     */
    override fun invoke(progress: Int) {
        setUpdateProgress(updateProgress, progress)
    }
}
