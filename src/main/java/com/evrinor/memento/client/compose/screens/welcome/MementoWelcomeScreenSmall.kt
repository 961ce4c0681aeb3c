/*
 * Builds the compact welcome screen where the user picks a storage backend. Each provider except
 * TEST goes through one handler. For cloud providers the handler sends an OAuth request. For local
 * storage it instead sets one of two state flags: one shows a permission prompt, the other opens a
 * drive chooser. The handler only sets flags or sends actions. Blocks at the bottom of the outer
 * box read those flags on recomposition, render the prompt or dialog, and clear each flag when its
 * flow ends. SelectStorageSmall draws one clickable provider card.
 */
package com.evrinor.memento.client.compose.screens.welcome

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Card
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.evrinor.common.client.compose.EvriNorTextStyles
import com.evrinor.common.client.compose.asPainter
import com.evrinor.common.client.compose.communicator
import com.evrinor.common.client.compose.util.ShapeUtil
import com.evrinor.memento.client.common.statemachine.storage.RequestLocalStorage
import com.evrinor.memento.client.common.statemachine.storage.RequestOAuthTokenBecauseRemoteAccountIsAdded
import com.evrinor.memento.client.compose.composeColor
import com.evrinor.memento.client.compose.screens.StoragePermissionComposable
import com.evrinor.memento.client.compose.screens.composeDescription
import com.evrinor.memento.client.compose.screens.isAndroidPermissionNeeded
import com.evrinor.memento.common.components.LocalStorageDriveHelper
import com.evrinor.memento.common.localization.MementoStrings
import com.evrinor.memento.common.ui.MementoColors
import com.evrinor.memento.common.usecase.remote_storage.SupportedStorageProviderType

@Composable
fun MementoWelcomeScreenSmall() {
    // Requests such as RequestLocalStorage and the OAuth request are passed to processAction
    // rather than handled on this screen.
    val processAction = communicator()
    val scrollState = rememberLazyListState()
    val coroutineScope = rememberCoroutineScope()
    // Set when local storage is chosen while a permission is needed; while true, the permission
    // prompt is composed below. Remembered so it survives recomposition.
    val localRequestedButNoPermission = remember{ mutableStateOf(false) }
    // Read on every composition, so a change in its result rebuilds storageProviderHandler, which
    // is keyed on it.
    val isAndroidPermissionNeeded = isAndroidPermissionNeeded()
    // The drive list is read once, on first composition. Nothing here writes it, so later changes
    // to LocalStorageDriveHelper.allDrives are not seen by this screen.
    val localDrives by remember { mutableStateOf(LocalStorageDriveHelper.allDrives) }
    val showDrivePicker = remember{ mutableStateOf(false) }
    // TEST is left out of the offered providers; the handler throws if it ever receives TEST.
    val supportedStorageProviders = SupportedStorageProviderType.values().filterNot { it == SupportedStorageProviderType.TEST }

    // The MutableState keys keep the same identity across recompositions, so in practice the
    // lambda is rebuilt only when processAction or the permission result changes.
    val storageProviderHandler = remember(processAction, isAndroidPermissionNeeded, localRequestedButNoPermission, localDrives, showDrivePicker) {
        { supportedStorageProviderType: SupportedStorageProviderType ->
            when (supportedStorageProviderType) {
                SupportedStorageProviderType.GOOGLE_GDRIVE,
                SupportedStorageProviderType.DROPBOX,
                SupportedStorageProviderType.MICROSOFT_ONEDRIVE -> {
                    // All three cloud providers share one path: the chosen type is wrapped in an
                    // OAuth request and handed to processAction.
                    processAction(
                        RequestOAuthTokenBecauseRemoteAccountIsAdded(
                            supportedStorageProviderType
                        )
                    )
                }

                SupportedStorageProviderType.LOCAL -> {
                    // When a permission is needed nothing is sent yet; the flag makes the block
                    // below compose StoragePermissionComposable.
                    if (isAndroidPermissionNeeded) {
                        localRequestedButNoPermission.value = true
                    } else {
                        //In case we have multiple drives, pick the right one
                        if (localDrives.size > 1) {
                            showDrivePicker.value = true
                        } else {
                            // Reached with zero or one drive; single() returns the one drive and
                            // throws when the list is empty.
                            processAction(RequestLocalStorage(localDrives.single()))
                        }
                    }
                }

                SupportedStorageProviderType.TEST -> {
                    // Guard only; TEST is removed from supportedStorageProviders above.
                    throw RuntimeException("TEST storage outside test")
                }
            }
        }
    }
    // The outer box fills the screen, and its maxHeight and maxWidth drive the text layout choices
    // below.
    BoxWithConstraints(modifier = Modifier.fillMaxSize().background(color = MementoColors.Shade200.composeColor()),
        contentAlignment = Alignment.Center, propagateMinConstraints = false) {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {

            Spacer(Modifier.height(40.dp))
            //Show texts only on large enough screen
            if (this@BoxWithConstraints.maxHeight > 350.dp) {
                // Three height bands apply. Above 600dp: title, subtitle and instructions. Above
                // 350dp up to 600dp: subtitle and instructions only. 350dp or less: no text, just
                // a spacer. For example, maxHeight 500dp shows subtitle and instructions but no
                // title.
                if (this@BoxWithConstraints.maxHeight > 600.dp) {
                    // Side padding scales with width, so a 400dp-wide box gives 50dp on each side;
                    // maxLines caps the title at two lines.
                    Text(
                        MementoStrings.mementoAddRemoteStorageStrings.title,
                        Modifier
                            .align(Alignment.CenterHorizontally)
                            .padding(horizontal = this@BoxWithConstraints.maxWidth / 8)
                            .padding(bottom = 16.dp),
                        textAlign = TextAlign.Center,
                        maxLines = 2,
                        style = EvriNorTextStyles.h3,
                        color = MaterialTheme.colors.primary
                    )
                    Spacer(Modifier.height(32.dp))
                }
                Text(
                    MementoStrings.mementoAddRemoteStorageStrings.subtitle,
                    Modifier
                        .align(Alignment.CenterHorizontally)
                        .padding(start = 50.dp, end = 50.dp, bottom = 16.dp),
                    textAlign = TextAlign.Center,
                    style = EvriNorTextStyles.h5
                )
                // This fractional spacer takes a tenth of the height it is measured against, so
                // the gap grows with the screen instead of staying fixed.
                Spacer(Modifier.fillMaxHeight(0.1f))
                Text(
                    MementoStrings.mementoAddRemoteStorageStrings.instructions,
                    Modifier
                        .align(Alignment.CenterHorizontally)
                        .padding(start = 16.dp, end = 16.dp, bottom = 16.dp),
                    textAlign = TextAlign.Center,
                    style = EvriNorTextStyles.body,
                )
                Spacer(Modifier.height(24.dp))
            } else {
                // On short screens the texts are skipped, and a larger fractional spacer pushes
                // the provider content down instead.
                Spacer(Modifier.fillMaxHeight(0.2f))
            }

            BoxWithConstraints(
                modifier = Modifier.fillMaxWidth(),
                contentAlignment = Alignment.Center,
                propagateMinConstraints = false
            ) {
                // The content object is remembered on its four inputs, so it is rebuilt only when
                // one of them changes; Content is then called with this inner box's scope.
                remember(scrollState, coroutineScope, supportedStorageProviders, storageProviderHandler) {
                    MementoWelcomeScreenSmallBoxContent(scrollState, coroutineScope, supportedStorageProviders, storageProviderHandler)
                }.Content(this)
            }
        }
        // The else branch runs during composition: it clears the flag and sends the request (or
        // shows the drive picker) directly, so the next recomposition sees false and neither is
        // repeated.
        if (localRequestedButNoPermission.value) {
            // isAndroidPermissionNeeded is re-read on each recomposition. If permission is no
            // longer needed when this runs, the else branch proceeds without a prompt.
            if (isAndroidPermissionNeeded) {
                // Dismissing the prompt only clears the flag, which removes the prompt on the next
                // recomposition without sending any request.
                val dismissLocalPermissionRequest = remember(localRequestedButNoPermission) {
                    { localRequestedButNoPermission.value = false }
                }
                val permissionGrantedHandler = remember(localRequestedButNoPermission, processAction, localDrives, showDrivePicker) {
                    {
                        localRequestedButNoPermission.value = false
                        // Same multi-drive check as the handler; single() still throws after a
                        // permission grant when there are zero drives.
                        if (localDrives.size > 1) {
                            showDrivePicker.value = true
                        } else {
                            processAction(RequestLocalStorage(localDrives.single()))
                        }
                    }
                }
                // The prompt stays composed as long as the flag is true; either handler clears the
                // flag.
                StoragePermissionComposable(dismissLocalPermissionRequest, permissionGrantedHandler)
            } else {
                //No permission needed, continue forward
                localRequestedButNoPermission.value = false
                // Same multi-drive check as the granted handler; otherwise exactly one drive must
                // be present.
                if (localDrives.size > 1) {
                    showDrivePicker.value = true
                } else {
                    processAction(
                        RequestLocalStorage(
                            localDrives.single()
                        )
                    )
                }
            }
        }
        // Set by the provider handler or by either permission path whenever more than one drive
        // exists.
        if (showDrivePicker.value) {
            val drivePickerDismissHandler = remember(showDrivePicker) {
                { showDrivePicker.value = false }
            }
            // The dialog gets only the dismiss handler, which clears the flag so the dialog leaves
            // composition.
            DefaultChooseDriveDialog(drivePickerDismissHandler)
        }
    }
}

@Composable
fun SelectStorageSmall(supportedStorageProviderType: SupportedStorageProviderType, onClick: () -> Unit) {
    // Each card is a fixed 160dp square; the bottom and start padding applied before the size
    // spaces the cards apart.
    Card(modifier = Modifier
        .padding(bottom = 40.dp)
        .padding(start = 16.dp)
        .size(160.dp)
        .clickable(onClick = remember(onClick){
            {
                onClick()
            }
        }),
        shape = ShapeUtil.roundedCornerShape,
        backgroundColor = MementoColors.Shade200.composeColor(),
        elevation = 6.dp
    ) {
        Column(verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
            // The icon, its description and the label all come from composeDescription() for the
            // same provider type.
            Image(
                supportedStorageProviderType.composeDescription().icon.asPainter(),
                supportedStorageProviderType.composeDescription().icon.description(),
                Modifier.padding(bottom = 8.dp).size(48.dp)
            )
            // The label is 70% of the column's width and at most two lines, centred under the 48dp
            // icon.
            Text(
                supportedStorageProviderType.composeDescription().addStorageString(),
                Modifier.fillMaxWidth(0.7f),
                textAlign = TextAlign.Center,
                maxLines = 2,
                style = EvriNorTextStyles.body,
                fontWeight = FontWeight.W500,
                )
        }
    }
}
