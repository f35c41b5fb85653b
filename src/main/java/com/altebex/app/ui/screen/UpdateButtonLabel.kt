/*
 * Composes the update button's label from four shared state holders, picking one text by fixed
 * priority and coloring by isLatest.
 */
package com.altebex.app.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

@Composable
internal fun RowScope.UpdateButtonLabel(
    updateDownloading: MutableState<Boolean>,
    updateProgress: MutableState<Int>,
    updateChecking: MutableState<Boolean>,
    isLatest: MutableState<Boolean>
) {

    Text(
        when {
            updateDownloading.value ->
                "下载中 " + updateProgress.value + "%"

            updateChecking.value ->
                "检查中…"

            isLatest.value ->
                "✓ 已是最新版本"

            else ->
                "🔍 检查更新"
        },

        color =
            if (isLatest.value)
                Color(0xFF8A93A6)
            else
                Color.White,

        fontSize =
            15.sp,

        fontWeight =
            FontWeight.SemiBold
    )

}
