package com.evrinor.memento.client.compose.screens.file_browser

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp

import com.evrinor.memento.client.compose.composeColor
import com.evrinor.memento.common.localization.MementoStrings
import com.evrinor.memento.common.ui.MementoColors

import kotlin.jvm.internal.Ref

// Text button content; on large screens a tap toggles the action menu
internal class MultiSelectBarTextButtonContent(
    private val isLargeScreen: Boolean,
    private val showActionMenu: Ref.ObjectRef<MutableState<Boolean>>
) {

    /**
     * Receives the row scope as a plain parameter, so a caller passes its RowScope explicitly.
     */
    @Composable
    operator fun invoke(rowScope: RowScope) {
        // Draws the actions label centered, in medium weight at 14 sp, in the primary color.
        Text(
            text = MementoStrings.mementoFileBrowserScreenStrings.actions,
            modifier = Modifier.pointerInput(1) {
                // On screens that are not large, the block installs no tap detector, so taps on
                // the label do nothing.
                if (isLargeScreen) {
                    // showActionMenu.element is read on each tap, not when the modifier is built.
                    // The MutableState that the ref points to at the moment of the tap is the one
                    // toggled, so a tap on a closed menu opens it and the next tap closes it.
                    detectTapGestures(onTap = {
                        showActionMenu.element.value = !showActionMenu.element.value
                    })
                }
            },
            color = MementoColors.Primary800.composeColor(),
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center
        )
    }
}
