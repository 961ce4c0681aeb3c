package com.evrinor.memento.client.compose.screens.file_browser

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp

import com.evrinor.memento.client.compose.composeColor
import com.evrinor.memento.common.localization.MementoStrings
import com.evrinor.memento.common.ui.MementoColors

// Content of the cancel text button in the file browser
internal val cancelButtonLabel: @Composable RowScope.() -> Unit = {
    Text(
        MementoStrings.mementoFileBrowserScreenStrings.cancel,
        fontSize = 14.sp,
        fontWeight = FontWeight.W500,
        textAlign = TextAlign.Center,
        color = MementoColors.Primary800.composeColor(),
    )
}
