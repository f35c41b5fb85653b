/*
 * Renders the home screen as a header, a membership strip and a three-column grid of tool cards,
 * where each card leads to its own navigation route. Activation status is read from MemberManager
 * into local Compose state when the screen is first composed. After that it is refreshed only when
 * the membership row is tapped or when the login dialog reports success. A tool tap first asks
 * MemberManager whether the trial is exhausted, and if so it opens the WeChat QR dialog instead of
 * navigating. The dialogs are emitted after the main Column, so they appear over the content
 * whenever their flags are set.
 */
package com.altebex.app.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController

import com.altebex.app.data.MemberManager
import com.altebex.app.ui.theme.orange
import com.altebex.app.ui.theme.textPrimary
import com.altebex.app.ui.theme.textSecondary

@Composable
fun HomeScreen(navController: NavHostController) {
    // The seven entries fill the three-column grid as rows of 3, 3 and 1, and each entry's route
    // string is what onToolClick hands to navigate.
    val tools = listOf(
        ToolItem("拍照识字", "拍照/相册轻松识字", "📷", Color(0xFFE84118), "ocr_camera"),
        ToolItem("图片转PPT", "图片编辑做PPT", "🎞", Color(0xFFE67E22), "img_to_ppt"),
        ToolItem("图片拼接", "多图拼接长图", "🖼", Color(0xFF9B59B6), "img_stitch"),
        ToolItem("图片转PDF", "多图合成PDF", "📄", Color(0xFF00B894), "img_to_pdf"),
        ToolItem("拍表转Excel", "表格秒变Excel", "📊", Color(0xFF6C5CE7), "table_excel"),
        ToolItem("Word转PDF", "一键格式转换", "📝", Color(0xFFE17055), "word_to_pdf"),
        ToolItem("PDF转Word", "PDF变可编辑", "🔄", Color(0xFF2F6BC0), "pdf_to_word")
    )

    // The initial value is read inside remember, so later changes inside MemberManager do not
    // reach the UI on their own. The value changes only where it is reassigned: the membership row
    // tap and login success.
    var activated by remember { mutableStateOf(MemberManager.isActivated()) }
    // This flag drives WechatQrDialog. It is set by an exhausted-trial tool tap or by the unlock
    // banner, and it is cleared only by the dialog's dismiss callback.
    var showWechatQr by remember { mutableStateOf(false) }
    var showRegisterDialog by remember { mutableStateOf(false) }
    var registerMode by remember { mutableStateOf(false) }

    // This local function captures navController and the state delegates, so ToolCard needs only a
    // no-argument callback.
    fun onToolClick(route: String) {
        if (MemberManager.isTrialExhausted()) {
            showWechatQr = true
        } else {
            // launchSingleTop stops a quick double tap from pushing the same destination twice
            // when it is already on top of the back stack.
            navController.navigate(route) { launchSingleTop = true }
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(listOf(Color(0xFFFDFDFE), Color(0xFFF0F1F5))))
    ) {
        // 顶部 Header
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(Brush.verticalGradient(listOf(Color(0xFFFF7A3C), orange, Color(0xFFE8590C))))
                .padding(horizontal = 20.dp, vertical = 14.dp)
        ) {
            Text("逍遥工具", color = Color.White, fontSize = 26.sp, fontWeight = FontWeight.ExtraBold)
            Spacer(Modifier.height(3.dp))
            Text("拍什么，都能变成 Word、Excel、PDF", color = Color.White.copy(alpha = 0.92f), fontSize = 13.sp)
        }

        // 会员信息栏
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 14.dp, vertical = 8.dp)
                .background(Color.White, RoundedCornerShape(12.dp))
                .clickable { activated = MemberManager.isActivated() }
                .padding(horizontal = 14.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The Row's padding is placed before its background, so it acts as an outer margin and
            // only the white rounded area responds to the refresh tap. The second padding spaces
            // the icon and text inside that area.
            Text(if (activated) "👑" else "🔒", fontSize = 22.sp)
            Spacer(Modifier.width(12.dp))
            // weight(1f) lets this column take all the width left after the icon and spacer, so
            // the unlock banner inside it can stretch with fillMaxWidth.
            Column(modifier = Modifier.weight(1f)) {
                 if (activated) {
                    Text("专业版会员", color = textPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                }
                if (activated) {
                    Text("会员有效期剩余：${MemberManager.formatRemaining()}", color = textSecondary, fontSize = 12.sp)
                } else {
                    Spacer(modifier = Modifier.height(8.dp))
                    // This banner appears only when not activated. Its own clickable takes the
                    // press, so tapping it opens the QR dialog rather than re-reading activation
                    // through the row's clickable.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(14.dp))
                            .background(
                                Brush.linearGradient(
                                    colors = listOf(Color(0xFFFF8C42), orange, Color(0xFFE8590C))
                                ),
                                RoundedCornerShape(14.dp)
                            )
                            .clickable { showWechatQr = true }
                            .padding(horizontal = 16.dp, vertical = 14.dp)
                    ) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text("🎁", fontSize = 26.sp)
                            Spacer(Modifier.width(12.dp))
                            Column(modifier = Modifier.weight(1f)) {
                                Text("新用户注册可使用2次", color = Color.White, fontSize = 17.sp, fontWeight = FontWeight.Bold)
                                Spacer(Modifier.height(4.dp))
                                Text("如需解除限制，请联系作者 ›", color = Color.White.copy(alpha = 0.95f), fontSize = 13.sp)
                            }
                        }
                    }
                }
            }
        }

        // 7个功能卡片（3列网格）
        LazyVerticalGrid(
            columns = GridCells.Fixed(3),
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(horizontal = 14.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // Each card's click lambda closes over its own tool, so onToolClick receives the route
            // of the card that was tapped.
            items(tools) { tool ->
                ToolCard(tool) { onToolClick(tool.route) }
            }
        }
    }
    // The dismiss callback clears the flag, and the dialog leaves the composition on the next
    // recomposition.
    if (showWechatQr) WechatQrDialog({ showWechatQr = false })
    if (showRegisterDialog) {
        // On success, registerMode is reset first so the dialog reopens in login mode. Then the
        // dialog is hidden and activation is re-read so the membership row switches to the member
        // view.
        LoginDialog(
            initialAccount = MemberManager.getLoginAccount(),
            register = registerMode,
            busy = false,
            msg = "",
            onDismiss = { showRegisterDialog = false },
            onSwitchMode = { registerMode = it },
            onLoginSuccess = {
                registerMode = false
                showRegisterDialog = false
                activated = MemberManager.isActivated()
            }
        )
    }
}

/**
 * Draws one fixed-height, fully clickable card holding an emoji tile tinted from the tool's color,
 * followed by a single-line title and subtitle.
 */
@Composable
fun ToolCard(tool: ToolItem, onClick: () -> Unit) {
    Card(
        modifier = Modifier
            .height(116.dp)
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(20.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 3.dp)
    ) {
        Column(
            modifier = Modifier.fillMaxSize().padding(12.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The tile uses the tool's color at 0.14 alpha for the fill and 0.35 for the border,
            // so each accent color shows as a light tint with a stronger outline.
            Box(
                modifier = Modifier
                    .size(46.dp)
                    .background(tool.color.copy(alpha = 0.14f), RoundedCornerShape(14.dp))
                    .border(1.dp, tool.color.copy(alpha = 0.35f), RoundedCornerShape(14.dp)),
                contentAlignment = Alignment.Center
            ) {
                Text(tool.icon, fontSize = 26.sp)
            }
            Spacer(Modifier.height(8.dp))
            // maxLines = 1 keeps a long title from growing the column inside the 116dp card, and
            // any text beyond one line is clipped.
            Text(tool.title, color = textPrimary, fontSize = 13.sp, fontWeight = FontWeight.SemiBold, maxLines = 1)
            Spacer(Modifier.height(2.dp))
            // The subtitle is also limited to one line at a smaller size, so all cards keep the
            // same vertical layout whatever their text length.
            Text(tool.subtitle, color = textSecondary, fontSize = 10.sp, maxLines = 1)
        }
    }
}
