/*
 * Shows the large-layout welcome screen, where the user picks a storage provider. A remembered
 * click handler turns the chosen provider into an OAuth token request, a local storage request, a
 * permission prompt or a drive picker. It does this by setting two remembered flags, and the
 * blocks after the Card show the matching dialog on the next recomposition. SelectStorageLarge
 * draws one provider tile that reports clicks through its onClick lambda.
 */
package com.evrinor.memento.client.compose.screens.welcome

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredHeightIn
import androidx.compose.foundation.layout.requiredWidthIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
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
import com.evrinor.memento.common.ui.MementoColors
import com.evrinor.memento.common.usecase.remote_storage.SupportedStorageProviderType

@Composable
fun MementoWelcomeScreenLarge() {
    // Every request this screen sends, for remote or local storage, goes out through this
    // processAction function.
    val processAction = communicator()
    val scrollState = rememberLazyListState()
    val coroutineScope = rememberCoroutineScope()

    // Set when LOCAL is chosen while permission is still needed. It keeps the permission dialog
    // below on screen until one of its lambdas clears it.
    val localRequestedButNoPermission = remember { mutableStateOf(false) }
    // Read again on every recomposition, so once permission is granted, the branch that skips the
    // dialog sees false.
    val isAndroidPermissionNeeded = isAndroidPermissionNeeded()
    // The drive list is captured once when this state is first created and is not refreshed
    // afterwards.
    val localDrives = remember { mutableStateOf(LocalStorageDriveHelper.allDrives) }
    val showDrivePicker = remember { mutableStateOf(false) }

    // TEST is left out of the offered providers, so the throwing branch in the handler cannot be
    // reached from this list.
    val supportedStorageProviders = SupportedStorageProviderType.values().asList().filterNot { it == SupportedStorageProviderType.TEST }

    // The mutable state holders are stable objects, so in practice this lambda is rebuilt only
    // when processAction or the permission result changes.
    val storageProviderHandler: (SupportedStorageProviderType) -> Unit = remember(processAction, isAndroidPermissionNeeded, localRequestedButNoPermission, localDrives, showDrivePicker) {
        {

            when(it) {
                SupportedStorageProviderType.GOOGLE_GDRIVE,
                SupportedStorageProviderType.MICROSOFT_ONEDRIVE,
                SupportedStorageProviderType.DROPBOX -> {
                    processAction(RequestOAuthTokenBecauseRemoteAccountIsAdded(it))
                }
                SupportedStorageProviderType.LOCAL -> {
                    if(isAndroidPermissionNeeded) {
                        localRequestedButNoPermission.value = true
                    } else {
                        // Two or more drives open the picker, and exactly one is requested
                        // directly. With zero drives, single() throws NoSuchElementException.
                        if(localDrives.value.size > 1) {
                            showDrivePicker.value = true
                        } else {
                            processAction(RequestLocalStorage(localDrives.value.single()))
                        }
                    }

                }
                SupportedStorageProviderType.TEST -> throw RuntimeException("TEST storage outside test")
                else -> {}
            }

        }
    }

    BoxWithConstraints(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {

        // Passed to the content and used as a remember key, so the content is rebuilt when the
        // available height changes.
        val height = maxHeight

        // The width is a third of the space but never under 690dp. For example, at 1920dp 0.33
        // gives about 634dp, so 690dp is used; at 2400dp it gives 792dp. Because requiredWidthIn
        // and requiredHeightIn ignore incoming constraints, the card can overflow a window smaller
        // than 690dp.
        Card(
            modifier =
            Modifier.padding(bottom = 10.dp).fillMaxWidth(0.33f).fillMaxHeight(0.7f)
                    .requiredWidthIn(min = 690.dp)
                    .requiredHeightIn(min = 690.dp),

            shape = RoundedCornerShape(24.dp)
        ) {
            // The invokable value returned by WelcomeScreenLargeContent is cached and called on
            // each recomposition. It is created again only when one of these keys changes.
            remember(height, scrollState, coroutineScope, supportedStorageProviders, storageProviderHandler) {
                WelcomeScreenLargeContent(height, scrollState, coroutineScope, supportedStorageProviders, storageProviderHandler)
            }.invoke()
        }
        // Clearing the flag here writes state during composition, which schedules one more
        // recomposition. After that pass this block is skipped.
        if(localRequestedButNoPermission.value) {
            if(!isAndroidPermissionNeeded) {
                localRequestedButNoPermission.value = false
                // Same single() rule as the click handler: with zero drives this throws, and
                // several drives are routed to the drive picker.
                if(localDrives.value.size > 1) {
                    showDrivePicker.value = true
                } else {
                    processAction(RequestLocalStorage(localDrives.value.single()))
                }
            } else {
                // The first lambda only dismisses the dialog; the second clears the flag and
                // requests local storage, or shows the drive picker when there are several drives.
                StoragePermissionComposable(remember(localRequestedButNoPermission) { {localRequestedButNoPermission.value = false} }, remember(localRequestedButNoPermission, processAction, localDrives, showDrivePicker) { {
                    localRequestedButNoPermission.value = false
                    if(localDrives.value.size > 1) {
                        showDrivePicker.value = true
                    } else {
                        processAction(RequestLocalStorage(localDrives.value.single()))
                    }
                }})
            }
        }

        // The picker stays visible until its callback resets this flag.
        if(showDrivePicker.value) {
            // The dialog is given only a lambda that hides it.
            DefaultChooseDriveDialog(remember(showDrivePicker) { {showDrivePicker.value = false} })
        }

    }


}

/**
 * Draws one provider as a fixed 248dp square tile. Its icon, accessibility description and label
 * all come from composeDescription().
 */
@Composable
fun SelectStorageLarge(supportedStorageProviderType: SupportedStorageProviderType, onClick: () -> Unit) {
    Card(
        modifier = Modifier
                .padding(bottom = 40.dp)
                .padding(horizontal = 16.dp)
                .size(248.dp)
                .clickable {
                    // clickable comes after padding and size, so only the 248dp square responds to
                    // touches, not the surrounding padding.
                    onClick()
                },
        shape = ShapeUtil.roundedCornerShape,
        backgroundColor = MementoColors.Shade200.composeColor(),
        elevation = 6.dp
    ) {
        Column(
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            Image(
                painter = supportedStorageProviderType.composeDescription().icon.asPainter(),
                contentDescription = supportedStorageProviderType.composeDescription().icon.description(),
                modifier = Modifier.padding(bottom = 24.dp).size(64.dp)
            )

            // The label is limited to two lines at half the tile width and centred.
            Text(
                supportedStorageProviderType.composeDescription().addStorageString(),
                modifier = Modifier.fillMaxWidth(0.5f),
                textAlign = TextAlign.Center,
                maxLines = 2,
                style = EvriNorTextStyles.h5
            )
        }
    }
}
