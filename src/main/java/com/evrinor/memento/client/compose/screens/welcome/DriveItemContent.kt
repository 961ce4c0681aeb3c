/*
 * Draws one clickable row for the drive at a given list index. Tapping the row runs
 * `SelectDriveClick`, which sends a storage request for that drive and then closes the dialog.
 * `LocalDriveList` passes in the same drive list it used to size the lazy list, so the indices
 * line up. The row shows a single localized label that includes the drive name.
 */
package com.evrinor.memento.client.compose.screens.welcome

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.evrinor.common.client.compose.EvriNorColors
import com.evrinor.common.client.compose.EvriNorTextStyles
import com.evrinor.common.statemachine.Action
import com.evrinor.memento.common.components.LocalDrive
import com.evrinor.memento.common.localization.MementoStrings

internal class DriveItemContent(
    private val drives: List<LocalDrive>,
    private val processAction: (Action) -> Unit,
    private val onDismiss: () -> Unit
) :
    @Composable (LazyItemScope, @ParameterName(name = "index") Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // `index` is in range only because the lazy list's item count is set to `drives.size`. Any
        // other index throws.
        val drive = drives[index]
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 16.dp)
                .clickable(
                    onClick = SelectDriveClick(
                        processAction,
                        drive,
                        onDismiss
                    )
                ),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // The label is limited to one line and ends with an ellipsis, so a long drive name
            // cannot grow the row's height.
            Text(
                modifier = Modifier.padding(start = 16.dp),
                text = MementoStrings.mementoFileBrowserScreenStrings.addDriveButton(drive.name),
                style = EvriNorTextStyles.h5,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                lineHeight = 32.sp,
                color = EvriNorColors.Shade900.composeColor()
            )

        }
    }
}
