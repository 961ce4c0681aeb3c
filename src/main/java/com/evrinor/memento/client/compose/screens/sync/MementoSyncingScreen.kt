/*
 * Renders the review list of storage sync changes and lets the user authorize accounts that need
 * it. StorageChangeItem draws one storage account change: the icon, title and authorize button
 * depend on userActionRequired, the text depends on the change type, and hints appear for
 * processing and error states. Authorize clicks send RequestOAuthTokenSync through the
 * communicator. SyncChangedItem picks the item renderer for each SyncedChange and draws a divider
 * between items. MementoSyncingScreen reads the pending changes from the storage state, passes
 * them to a small or large layout through smallOrLarge, and sends back presses to
 * syncingScreenBackAction.
 */
package com.evrinor.memento.client.compose.screens.sync

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evrinor.common.client.compose.EvriNorColors
import com.evrinor.common.client.compose.asPainter
import com.evrinor.common.client.compose.communicator
import com.evrinor.common.client.compose.smallOrLarge
import com.evrinor.common.client.compose.util.BackHandler
import com.evrinor.memento.client.common.statemachine.storage.RequestOAuthTokenSync
import com.evrinor.memento.client.common.statemachine.storage.StorageSyncedChange
import com.evrinor.memento.client.common.statemachine.storage.SyncedChange
import com.evrinor.memento.client.common.statemachine.storage.UserFileStorageState
import com.evrinor.memento.client.common.ui.drawables.MementoDrawables
import com.evrinor.memento.client.compose.screens.settings.MementoSettingsScreenState
import com.evrinor.memento.common.localization.MementoStrings
import com.evrinor.utils.Platform
import com.evrinor.utils.PlatformInformation

@Composable
fun StorageChangeItem(change: StorageSyncedChange) {
    // The communicator returns the function that the authorize buttons call with
    // RequestOAuthTokenSync actions.
    val processAction = communicator()
    Column {


        Row(modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {

            // The icon and its content description both depend on userActionRequired, so they
            // always match; both cases use the same Shade500 tint.
            Image(painter =
            if (change.userActionRequired) {
                MementoDrawables.circleWavyCheckMark.asPainter()
            } else {
                MementoDrawables.handWaving.asPainter()
            },
                contentDescription = if (change.userActionRequired) {
                    MementoDrawables.circleWavyCheckMark.description()
                } else {
                    MementoDrawables.handWaving.description()
                },
                modifier = Modifier.size(24.dp),
                colorFilter = ColorFilter.tint(EvriNorColors.Shade500.composeColor()))

            Text(text =
            if (change.userActionRequired) {
                MementoStrings.mementoSyncChangesStrings.authorizationItemTitle
            } else {
                MementoStrings.mementoSyncChangesStrings.changeItemTitle
            },
                modifier = Modifier.padding(start = 8.dp),
                color = EvriNorColors.Shade500.composeColor(),
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 20.sp)
            // This weighted spacer takes up the leftover row width, which pushes the authorize
            // button to the end of the row.
            Spacer(modifier = Modifier.weight(1.0f))
            if (change.userActionRequired) {

                // Sends RequestOAuthTokenSync with the change's remote storage id and provider
                // credentials. The button is disabled while isProcessing is true. The 1dp minimum
                // size and zero content padding let the button shrink to the fixed 24dp height
                // instead of the default Material button size.
                Button(onClick = {
                    processAction(
                        RequestOAuthTokenSync(
                            change.mementoRemoteStorageId,
                            change.providerCredentials
                        )
                    )
                },             modifier = Modifier.defaultMinSize(1.dp, 1.dp).heightIn(24.dp, 24.dp),

                    enabled = !change.isProcessing,
                    colors = ButtonDefaults.buttonColors(backgroundColor = EvriNorColors.Primary100.composeColor()),
                    contentPadding = PaddingValues(),
                    content = {
                        Text(text = MementoStrings.mementoSyncChangesStrings.authorize,
                            maxLines = 1
                        )
                    })


                // While a request is processing, a second button labelled with the processing text
                // appears beside the disabled one. It has no enabled argument, and its click sends
                // the same RequestOAuthTokenSync as the first button.
                if (change.isProcessing) {
                    Button(onClick = {
                        processAction(
                            RequestOAuthTokenSync(
                                change.mementoRemoteStorageId,
                                change.providerCredentials
                            )
                        )
                    },             modifier = Modifier.padding(8.dp).defaultMinSize(1.dp, 1.dp).heightIn(24.dp, 24.dp),

                        colors = ButtonDefaults.buttonColors(backgroundColor = EvriNorColors.Primary100.composeColor()),
                        contentPadding = PaddingValues(),
                        content = {
                            Text(text = MementoStrings.mementoSyncChangesStrings.processing,
                                maxLines = 1
                            )
                        })
                }
            }
        }
        // ADDED appends the authorization-needed sentence only when the user must act. REMOVED
        // uses the account-removed text with 8dp padding. Any other change type shows no body
        // text.
        when(change.changeType) {
            StorageSyncedChange.ChangeType.ADDED -> {
                val changeText = if (change.userActionRequired) {
                    MementoStrings.mementoSyncChangesStrings.accountAdded(
                        change.providerName,
                        change.accountFriendlyName
                    ) + MementoStrings.mementoSyncChangesStrings.authorizationNeeded
                } else {
                    MementoStrings.mementoSyncChangesStrings.accountAdded(
                        change.providerName,
                        change.accountFriendlyName
                    )
                }
                Text(
                    text = changeText
                )

            }
            StorageSyncedChange.ChangeType.REMOVED -> {
                val changeText =
                    MementoStrings.mementoSyncChangesStrings.accountRemoved(
                        change.providerName,
                        change.accountFriendlyName
                    )
                Text(
                    modifier = Modifier.padding(8.dp),
                    text = changeText
                )
            }
            else -> {}
        }
        // The check-browser hint needs all three conditions: a request is processing, the change
        // is not dismissed, and the app is running on the JVM platform.
        if (change.isProcessing &&
            !change.dismissed &&
            PlatformInformation.currentPlatform == Platform.JVM
        ) {
            Text(text = MementoStrings.mementoSyncChangesStrings.checkBrowser, modifier = Modifier.padding(8.dp), color = EvriNorColors.Primary500.composeColor())
        }
        // An error appears only when errorMessage is non-null and non-empty, and that check is
        // what makes the following !! hold.
        if (change.errorMessage?.isNotEmpty() == true) {
            Text(text = change.errorMessage!!, modifier = Modifier.padding(8.dp), color = EvriNorColors.Primary500.composeColor())
        }


    }
}

@Composable
fun SyncChangedItem(
    change: SyncedChange,
    index: Int,
    listSize: Int,
    modifier: Modifier = Modifier
) {

    // Only StorageSyncedChange has a renderer here. Any other SyncedChange subtype draws nothing,
    // but it still gets the divider below.
    when(change) {
        is StorageSyncedChange -> {
            StorageChangeItem(change)
        }
    }
    // The divider goes after every item except the last one. For example, with listSize 3, indices
    // 0 and 1 get a divider and index 2 does not.
    if (index != listSize - 1) {
        Spacer(
            modifier = Modifier
                .padding(top = 24.dp, bottom = 16.dp)
                .fillMaxWidth()
                .height(2.dp)
                .background(EvriNorColors.Shade200.composeColor())
        )
    }

}


@Composable
fun MementoSyncingScreen(storageState: State<UserFileStorageState>, showDismiss: Boolean = true, settingsScreenStateMutable: MutableState<MementoSettingsScreenState>) {
    // Reading storageState.value here means the screen recomposes and shows the new list whenever
    // the storage state changes.
    val changeList = storageState.value.syncedChangesToReview
    val processAction = communicator()
    BoxWithConstraints(modifier = Modifier.fillMaxSize().background(EvriNorColors.Background.composeColor())) {
        // smallOrLarge receives two layouts. Only the small layout gets the settings screen state;
        // the large layout gets just the change list and showDismiss.
        smallOrLarge(
            {
                MementoSyncingScreenSmall(changeList, showDismiss, settingsScreenStateMutable)
            }, {
                MementoSyncingScreenLarge(changeList, showDismiss)
            }
        )

        // Back presses go to syncingScreenBackAction, which gets the same storage state and
        // communicator function that the screen uses.
        BackHandler(
            onBack = { syncingScreenBackAction(storageState, processAction) }
        )
    }
}
