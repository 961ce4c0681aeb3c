/*
 * Provides two stateless Compose pieces shared by the sync screens: a message block for when
 * nothing is left to sync, and a dismiss button that passes taps to a callback from the caller.
 * Callers place both inside their own layouts.
 */
package com.evrinor.memento.client.compose.screens.sync

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.evrinor.common.client.compose.EvriNorColors
import com.evrinor.common.client.compose.asPainter
import com.evrinor.memento.client.common.ui.drawables.MementoDrawables
import com.evrinor.memento.client.compose.ui.util.MementoButton
import com.evrinor.memento.common.localization.MementoStrings

@Composable
internal fun AllSynced() {
    Column {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The 32dp size includes the padding, so after 8dp end and 4dp top the icon draws in
            // 24dp by 28dp. It is tinted with the same Shade500 as the text beside it.
            Image(
                painter = MementoDrawables.smiley.asPainter(),
                contentDescription = MementoDrawables.smiley.description(),
                modifier = Modifier
                    .size(32.dp)
                    .padding(top = 4.dp, end = 8.dp),
                colorFilter = ColorFilter.tint(EvriNorColors.Shade500.composeColor)
            )
            Text(
                MementoStrings.mementoSyncChangesStrings.nothingToSee,
                color = EvriNorColors.Shade500.composeColor,
                fontSize = 14.sp
            )
        }
        // The 32dp start padding equals the icon's full width, so this line starts in line with
        // the text next to the smiley.
        Text(
            MementoStrings.mementoSyncChangesStrings.allSynced,
            modifier = Modifier.padding(start = 32.dp)
        )
    }

}

@Composable
internal fun SyncDismiss(onClick: () -> Unit) {
    // Full width with BottomEnd alignment pushes the button to the right edge of whatever
    // container holds it.
    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.BottomEnd) {
        MementoButton(
            onClick = {
                onClick.invoke()
            },
            modifier = Modifier.padding(vertical = 16.dp),
            contentPadding = PaddingValues(),
        ) {
            // The button's contentPadding is cleared, so this 8dp box is the only padding around
            // the label.
            Box(modifier = Modifier.padding(8.dp)) {
                Text(
                    MementoStrings.mementoCommonTranslations.dismiss,
                    fontWeight = FontWeight.SemiBold
                )
            }

        }

    }
}
