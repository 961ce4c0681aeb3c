/*
 * Two composable screens for the Memento client. The welcome screen wraps a content object built
 * from the storage state in a Scaffold. Its top bar is a row of home, folder and send icon
 * buttons. The drive dialog is a fixed-width rounded card. It has a title row whose exit icon
 * calls the caller's dismiss callback, and an inner card that hosts a drive content object built
 * from a remembered drive list.
 */
package com.evrinor.memento.client.compose.screens.welcome

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.BottomNavigation
import androidx.compose.material.Card
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evrinor.common.client.compose.EvriNorColors
import com.evrinor.common.client.compose.EvriNorTextStyles
import com.evrinor.common.client.compose.asPainter
import com.evrinor.common.client.compose.communicator
import com.evrinor.memento.client.common.statemachine.storage.UserFileStorageState
import com.evrinor.memento.client.common.ui.drawables.MementoDrawables
import com.evrinor.memento.common.components.LocalStorageDriveHelper
import com.evrinor.memento.common.localization.MementoStrings

/**
 * Content is remembered per State object, not per value, so the storage state must be passed as
 * the State holder for this caching to hold.
 */
@Composable
fun MementoWelcomeScreen(storageState: State<UserFileStorageState>) {
    val processAction = communicator()
    Scaffold(content = {

        BoxWithConstraints(Modifier.fillMaxSize()) {
            // Keyed on the State instance: a new storage value reuses the same content object, and
            // it is rebuilt only when a different State object is passed in.
            val content = remember(storageState) { MementoWelcomeScreenContent(storageState) }
            // The remembered content is made the receiver, and its invoke emits the UI inside the
            // full-size BoxWithConstraints.
            with(content) { invoke() }
        }
    }, topBar = {
        Box(
            Modifier.padding(0.dp)
        ) {

            // The top bar uses BottomNavigation tinted with the primary colour, so the three icon
            // buttons share its row layout.
            BottomNavigation(Modifier, backgroundColor = EvriNorColors.Primary500.composeColor()) {
                IconButton(onClick = {

                }) {
                    Icon(
                        MementoDrawables.homeIcon.asPainter(),
                        MementoDrawables.homeIcon.description()
                    )
                }
                IconButton(onClick = {}) {
                    Icon(
                        MementoDrawables.folderOpenIcon.asPainter(),
                        MementoDrawables.folderOpenIcon.description()
                    )
                }
                IconButton(onClick = {}) {
                    Icon(
                        MementoDrawables.sendIcon.asPainter(),
                        MementoDrawables.sendIcon.description()
                    )
                }
            }
        }
    })
}

@Composable
fun DefaultChooseDriveDialog(onDismiss: () -> Unit) {
    val processAction = communicator()
    // The drive list is read once, on first composition, and wrapped in state, so later changes to
    // the helper's list are not picked up unless this state is written.
    val localDrives = remember {
        mutableStateOf(LocalStorageDriveHelper.allDrives)
    }

    Card(
        modifier = Modifier
            .width(336.dp)
            .clip(RoundedCornerShape(10.dp))
    ) {

        Column(
            modifier = Modifier
                .padding(horizontal = 24.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.SpaceEvenly,
            horizontalAlignment = Alignment.Start
        ) {
            // SpaceBetween pushes the title to the start and the exit icon to the end of the row.
            Row(
                modifier = Modifier.fillMaxWidth().padding(bottom = 16.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The title takes 90% of the row width and is cut to one ellipsised line, leaving
                // the remaining 10% for the exit icon.
                Text(
                    text = MementoStrings.mementoFileBrowserScreenStrings.addNewSpace,
                    modifier = Modifier.fillMaxWidth(0.9f),
                    style = EvriNorTextStyles.h4,
                    color = EvriNorColors.Shade500.composeColor(),
                    lineHeight = 40.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                Image(
                    painter = MementoDrawables.exitIcon.asPainter(),
                    contentDescription = MementoDrawables.exitIcon.description(),
                    modifier = Modifier
                        .align(Alignment.CenterVertically)
                        .clickable {
                            // Dismissal is delegated entirely to the caller; the dialog keeps no
                            // visibility state of its own.
                            onDismiss()
                        }
                )
            }
            Card {
                // The content object stays cached across recompositions while the drive-list
                // state, the action handler and the dismiss lambda remain the same instances; a
                // new lambda from the caller rebuilds it.
                remember(localDrives, processAction, onDismiss) {
                    DriveDialogContent(localDrives, processAction, onDismiss)
                }.invoke()
            }
        }
    }
}
