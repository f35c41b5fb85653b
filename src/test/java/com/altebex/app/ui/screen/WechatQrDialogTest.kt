package com.altebex.app.ui.screen

import android.graphics.BitmapFactory
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.altebex.app.openScreen
import com.altebex.stubs.Phone
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WechatQrDialogTest {
    @get:Rule val rule = createComposeRule()

    @Test fun savesTheQrPictureToTheGallery() {
        rule.openScreen { WechatQrDialog(onDismiss = {}) }
        rule.onNodeWithContentDescription("微信二维码").assertExists()
        rule.onNodeWithText("保存到相册").performClick()
        rule.onNodeWithText("保存成功：相册 › 图片 › 逍遥工具").assertExists()
        val saved = File(Phone.storage, "Pictures/逍遥工具").listFiles()!!.single()
        assertEquals(240, BitmapFactory.decodeFile(saved.path).width)
    }
}
