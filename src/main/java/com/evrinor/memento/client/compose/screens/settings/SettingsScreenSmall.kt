/*
 * Renders the compact settings UI as two levels: a scrollable selection list, and one sub-screen
 * at a time. Both composables share the caller's MutableState<MementoSettingsScreenState>. A row
 * in the list writes a new currentScreen into it, and MementoSettingsScreenSmall then recomposes
 * to show the matching sub-screen. A back press first returns from a sub-screen to the list, and
 * only from the list is it passed on as BackPressed through the communicator. The list's title row
 * sends that same action. Text sub-screens are wrapped in SmallSubScreenWrapper, while device
 * management and synchronization get the identity or storage state directly.
 */
package com.evrinor.memento.client.compose.screens.settings

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Card
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.unit.dp
import com.evrinor.common.client.compose.EvriNorColors
import com.evrinor.common.client.compose.EvriNorTextStyles
import com.evrinor.common.client.compose.asPainter
import com.evrinor.common.client.compose.communicator
import com.evrinor.common.client.compose.util.BackHandler
import com.evrinor.common.client.ui.BackPressed
import com.evrinor.identity.client.common.statemachine.IdentityState
import com.evrinor.identity.client.compose.drawables.IdentityDrawables
import com.evrinor.memento.client.common.statemachine.storage.UserFileStorageState
import com.evrinor.memento.client.common.ui.drawables.MementoDrawables
import com.evrinor.memento.client.compose.screens.settings.subscreens.AboutMementoSubScreenContent
import com.evrinor.memento.client.compose.screens.settings.subscreens.AccountManagementSubScreenContent
import com.evrinor.memento.client.compose.screens.settings.subscreens.ImpressumSubScreenContent
import com.evrinor.memento.client.compose.screens.settings.subscreens.ManageDevicesSubScreenSmall
import com.evrinor.memento.client.compose.screens.settings.subscreens.OpenSourceLicencesSubScreenContent
import com.evrinor.memento.client.compose.screens.settings.subscreens.PrivacyPolicySubScreenContent
import com.evrinor.memento.client.compose.screens.settings.subscreens.SmallSubScreenWrapper
import com.evrinor.memento.client.compose.screens.settings.subscreens.TermsSubScreenContent
import com.evrinor.memento.client.compose.screens.sync.MementoSyncingScreen
import com.evrinor.memento.common.localization.MementoStrings
import com.evrinor.utils.logging.LoggerFactory
import com.evrinor.utils.versioning.getBuildVersionName

/**
 * Holds one logger named after this object's simple class name; the !! cannot fail because a named
 * object always has a simple name.
 */
object SettingsScreenSmall {
    val logger = LoggerFactory.createLogger(SettingsScreenSmall::class.simpleName!!)
}

/**
 * Router of the compact settings screen. On each recomposition it reads currentScreen from the
 * shared state and emits the one composable for that value, while BackHandler intercepts system
 * back. identityState and storageState are not read here, only forwarded to sub-screens.
 */
@Composable
fun MementoSettingsScreenSmall(
    identityState: State<IdentityState>,
    storageState: State<UserFileStorageState>,
    settingsScreenStateMutable: MutableState<MementoSettingsScreenState>,
) {
    // The logger already exists once in SettingsScreenSmall; remember only keeps the reference
    // across recompositions.
    val logger = remember { SettingsScreenSmall.logger }

    // remember returns the MutableState passed on first composition, and the by delegate reads and
    // writes its value. Assignments here therefore update the caller's state and recompose
    // everything reading it. A different MutableState passed on a later call is ignored, so
    // callers must keep passing the same instance.
    var settingsScreenState by remember { settingsScreenStateMutable }

    // processAction is the action sink from communicator(); in this function it only ever receives
    // BackPressed.
    val processAction = communicator()

    // Back is handled in two steps. From any sub-screen it returns to SELECTION, and only from
    // SELECTION is it forwarded. For example, in MANAGE_DEVICES the first back shows the list, and
    // the second sends BackPressed.
    BackHandler {
        logger.debug("Settings screen small got back press")
        if (settingsScreenState.currentScreen != SubSettingsScreen.SELECTION) {
            // copy replaces only currentScreen, so deviceToRename, deviceToRemove and
            // showDeleteConfirmation keep their values across the return to the list.
            settingsScreenState = settingsScreenState.copy(currentScreen = SubSettingsScreen.SELECTION)
        } else {
            processAction(BackPressed)
        }
    }

    // Each branch maps one SubSettingsScreen value to its content. A new value needs a branch here
    // and, to be reachable from the list, a row in SmallSettingsSelectionScreen.
    when (settingsScreenState.currentScreen) {
        SubSettingsScreen.SELECTION -> {
            SmallSettingsSelectionScreen(settingsScreenStateMutable = settingsScreenStateMutable)
        }

        SubSettingsScreen.MANAGE_DEVICES -> {
            // Device management receives identityState and the shared state directly and is not
            // wrapped in SmallSubScreenWrapper.
            ManageDevicesSubScreenSmall(identityState, settingsScreenStateMutable)
        }

        SubSettingsScreen.SYNCHRONIZATION -> {
            // The synchronization screen is reused here with storageState, a false flag and the
            // shared state, also without the wrapper.
            MementoSyncingScreen(storageState, false, settingsScreenStateMutable)
        }

        SubSettingsScreen.TERMS_OF_USE -> {
            // The document-style sub-screens are each placed inside SmallSubScreenWrapper and
            // receive the shared MutableState plus a true flag. The MutableState gives them write
            // access to currentScreen.
            SmallSubScreenWrapper {
                TermsSubScreenContent(settingsScreenStateMutable, true)
            }
        }

        SubSettingsScreen.IMPRESSUM -> {
            SmallSubScreenWrapper {
                ImpressumSubScreenContent(settingsScreenStateMutable, true)
            }
        }

        SubSettingsScreen.ABOUT -> {
            SmallSubScreenWrapper {
                AboutMementoSubScreenContent(settingsScreenStateMutable, true)
            }
        }

        SubSettingsScreen.DEVELOPMENT -> {
            // DEVELOPMENT shows only the build version as bare text, without a wrapper; no row in
            // SmallSettingsSelectionScreen sets this value.
            Text("Build version: ${getBuildVersionName()}")
        }
        SubSettingsScreen.PRIVACY_POLICY-> {
            SmallSubScreenWrapper {
                PrivacyPolicySubScreenContent(settingsScreenStateMutable, true)
            }
        }
        SubSettingsScreen.OPEN_SOURCE_LICENSES -> {
            SmallSubScreenWrapper {
                OpenSourceLicencesSubScreenContent(settingsScreenStateMutable, true)
            }
        }
        SubSettingsScreen.ACCOUNT_MANAGEMENT -> {
            SmallSubScreenWrapper {
                // Account management is the only wrapped sub-screen that also receives
                // identityState.
                AccountManagementSubScreenContent(identityState, settingsScreenStateMutable, true)
            }
        }
    }
}

/**
 * Scrollable list of settings entries grouped under two non-clickable section headers. Each entry
 * row sets currentScreen in the shared state, which makes MementoSettingsScreenSmall swap to that
 * sub-screen on recomposition. The title row instead dispatches BackPressed.
 */
@Composable
fun SmallSettingsSelectionScreen(settingsScreenStateMutable: MutableState<MementoSettingsScreenState>) {
    // Same delegation as in MementoSettingsScreenSmall: writes go straight to the caller's
    // MutableState, so the list needs no callback to request navigation.
    var settingsScreenState by remember { settingsScreenStateMutable }

    val processAction = communicator()

    val scrollState = rememberScrollState()

    // The card fills the available area minus a 16dp margin on every side, and the column inside
    // scrolls when the entries are taller than that.
    Card(modifier = Modifier.padding(16.dp).fillMaxWidth().fillMaxHeight()) {
        // verticalScroll measures the column with unbounded height, so its children need bounded
        // heights. The rows use fixed 64dp heights or wrap their content, and none uses
        // fillMaxHeight.
        Column(modifier = Modifier.verticalScroll(scrollState)) {
            // The title row works as a back button. Its click sends BackPressed, the same action
            // the BackHandler sends while SELECTION is shown.
            Row(
                modifier = Modifier.padding(top = 32.dp).fillMaxWidth().clickable { processAction(BackPressed) },
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // sizeIn caps only the height at 24dp, so the width follows from the painter. The
                // explicit tint draws the arrow in Shade600 whatever the drawable's own colours.
                Image(
                    painter = IdentityDrawables.arrowLeftLarge.asPainter(),
                    contentDescription = IdentityDrawables.mementoLogo.description(),
                    modifier =
                    Modifier
                        .padding(start = 24.dp, end = 24.dp)
                        .sizeIn(maxHeight = 24.dp),
                    colorFilter = ColorFilter.tint(EvriNorColors.Shade600.composeColor()),
                )
                // The title uses Shade900 and h4, darker and larger than the Shade600 h5 section
                // headers below.
                Text(
                    text = MementoStrings.mementoSettingsScreenStrings.screenTitle,
                    color = EvriNorColors.Shade900.composeColor(),
                    style = EvriNorTextStyles.h4,
                )
            }

            // Cloud management
            Row(modifier = Modifier.height(64.dp), verticalAlignment = Alignment.CenterVertically) {
                // Section header: the row is not clickable and only labels the entries under it.
                // With a 24dp-wide icon, 24dp + 24dp + 24dp gives 72dp, the start padding of every
                // entry label, so labels line up with the header text.
                Image(
                    painter = MementoDrawables.cloudContour.asPainter(),
                    contentDescription = MementoStrings.mementoDrawablesStrings.cloudContourIcon,
                    modifier =
                    Modifier
                        .padding(start = 24.dp, end = 24.dp)
                        .sizeIn(maxHeight = 24.dp),
                    colorFilter = ColorFilter.tint(EvriNorColors.Shade600.composeColor()),
                )
                Text(text = MementoStrings.mementoSettingsScreenStrings.cloudManagementSectionTitle, color = EvriNorColors.Shade600.composeColor(), style = EvriNorTextStyles.h5)
            }
            // Choosing this entry writes MANAGE_DEVICES into the shared state, and copy leaves the
            // device and confirmation fields as they were. Every entry row below follows this
            // pattern, differing only in target screen and label.
            Row(modifier = Modifier.height(64.dp).fillMaxWidth().clickable { settingsScreenState = settingsScreenState.copy(currentScreen = SubSettingsScreen.MANAGE_DEVICES) }, verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = MementoStrings.mementoSettingsScreenStrings.manageDevices,
                    modifier = Modifier.padding(start = 72.dp),
                    color = EvriNorColors.Shade900.composeColor(),
                    style = EvriNorTextStyles.body,
                )
                // The weighted spacer takes all width left in the full-width row and pushes the
                // chevron to the right edge. Without fillMaxWidth on the row there would be no
                // spare width, and the chevron would sit right after the label.
                Spacer(Modifier.weight(1f))
                // Chevron images have no colorFilter, so they keep the drawable's own colours,
                // unlike the tinted header icons.
                Image(
                    painter = MementoDrawables.chevronRight.asPainter(),
                    contentDescription = MementoStrings.mementoDrawablesStrings.cloudContourIcon,
                    modifier =
                    Modifier
                        .padding(start = 24.dp, end = 24.dp)
                        .sizeIn(maxHeight = 24.dp),
                )
            }
            // The rows appear in the order written here, which does not follow the order of
            // branches in the when of MementoSettingsScreenSmall.
            Row(modifier = Modifier.height(64.dp).fillMaxWidth().clickable { settingsScreenState = settingsScreenState.copy(currentScreen = SubSettingsScreen.ACCOUNT_MANAGEMENT) }, verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = MementoStrings.mementoSettingsScreenStrings.accountManagement,
                    modifier = Modifier.padding(start = 72.dp),
                    color = EvriNorColors.Shade900.composeColor(),
                    style = EvriNorTextStyles.body,
                )
                Spacer(Modifier.weight(1f))
                Image(
                    painter = MementoDrawables.chevronRight.asPainter(),
                    contentDescription = MementoStrings.mementoDrawablesStrings.cloudContourIcon,
                    modifier =
                    Modifier
                        .padding(start = 24.dp, end = 24.dp)
                        .sizeIn(maxHeight = 24.dp),
                )
            }

            // Last entry of the cloud section; the next header adds 32dp of top space to separate
            // the two sections.
            Row(modifier = Modifier.height(64.dp).fillMaxWidth().clickable { settingsScreenState = settingsScreenState.copy(currentScreen = SubSettingsScreen.SYNCHRONIZATION) }, verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = MementoStrings.mementoSettingsScreenStrings.synchronization,
                    modifier = Modifier.padding(start = 72.dp),
                    color = EvriNorColors.Shade900.composeColor(),
                    style = EvriNorTextStyles.body,
                )
                Spacer(Modifier.weight(1f))
                Image(
                    painter = MementoDrawables.chevronRight.asPainter(),
                    contentDescription = MementoStrings.mementoDrawablesStrings.cloudContourIcon,
                    modifier =
                    Modifier
                        .padding(start = 24.dp, end = 24.dp)
                        .sizeIn(maxHeight = 24.dp),
                )
            }
            // Personal section
            Row(modifier = Modifier.padding(top = 32.dp).height(64.dp), verticalAlignment = Alignment.CenterVertically) {
                // In the enclosing row, padding(top = 32.dp) comes before height(64.dp), so the
                // row takes 96dp: a 32dp gap plus a 64dp area in which icon and title are centred.
                // This icon has no colorFilter, unlike the cloud header icon.
                Image(
                    painter = MementoDrawables.userGear.asPainter(),
                    contentDescription = MementoStrings.mementoDrawablesStrings.userGear,
                    modifier =
                    Modifier
                        .padding(start = 24.dp, end = 24.dp)
                        .sizeIn(maxHeight = 24.dp),
                )
                Text(text = MementoStrings.mementoSettingsScreenStrings.personalSectionTitle, color = EvriNorColors.Shade600.composeColor(), style = EvriNorTextStyles.h5)
            }
            // About memento
            Row(modifier = Modifier.height(64.dp).fillMaxWidth().clickable { settingsScreenState = settingsScreenState.copy(currentScreen = SubSettingsScreen.ABOUT) }, verticalAlignment = Alignment.CenterVertically) {
                // Entry labels use body style in Shade900 while section titles use h5 in Shade600,
                // which is what sets entries apart from headers.
                Text(
                    text = MementoStrings.mementoSettingsScreenStrings.about,
                    modifier = Modifier.padding(start = 72.dp),
                    color = EvriNorColors.Shade900.composeColor(),
                    style = EvriNorTextStyles.body,
                )
                Spacer(Modifier.weight(1f))
                Image(
                    painter = MementoDrawables.chevronRight.asPainter(),
                    contentDescription = MementoStrings.mementoDrawablesStrings.cloudContourIcon,
                    modifier =
                    Modifier
                        .padding(start = 24.dp, end = 24.dp)
                        .sizeIn(maxHeight = 24.dp),
                )
            }

            // Opens IMPRESSUM; like every entry row it is 64dp tall with its contents vertically
            // centred.
            Row(modifier = Modifier.height(64.dp).fillMaxWidth().clickable { settingsScreenState = settingsScreenState.copy(currentScreen = SubSettingsScreen.IMPRESSUM) }, verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = MementoStrings.mementoSettingsScreenStrings.impressum,
                    modifier = Modifier.padding(start = 72.dp),
                    color = EvriNorColors.Shade900.composeColor(),
                    style = EvriNorTextStyles.body,
                )
                Spacer(Modifier.weight(1f))
                Image(
                    painter = MementoDrawables.chevronRight.asPainter(),
                    contentDescription = MementoStrings.mementoDrawablesStrings.cloudContourIcon,
                    modifier =
                    Modifier
                        .padding(start = 24.dp, end = 24.dp)
                        .sizeIn(maxHeight = 24.dp),
                )
            }

            // Opens TERMS_OF_USE, which MementoSettingsScreenSmall shows inside
            // SmallSubScreenWrapper.
            Row(modifier = Modifier.height(64.dp).fillMaxWidth().clickable { settingsScreenState = settingsScreenState.copy(currentScreen = SubSettingsScreen.TERMS_OF_USE) }, verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = MementoStrings.mementoSettingsScreenStrings.termsOfUse,
                    modifier = Modifier.padding(start = 72.dp),
                    color = EvriNorColors.Shade900.composeColor(),
                    style = EvriNorTextStyles.body,
                )
                Spacer(Modifier.weight(1f))
                Image(
                    painter = MementoDrawables.chevronRight.asPainter(),
                    contentDescription = MementoStrings.mementoDrawablesStrings.cloudContourIcon,
                    modifier =
                    Modifier
                        .padding(start = 24.dp, end = 24.dp)
                        .sizeIn(maxHeight = 24.dp),
                )
            }

            Row(modifier = Modifier.height(64.dp).fillMaxWidth().clickable { settingsScreenState = settingsScreenState.copy(currentScreen = SubSettingsScreen.PRIVACY_POLICY) }, verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = MementoStrings.mementoSettingsScreenStrings.privacyPolicy,
                    modifier = Modifier.padding(start = 72.dp),
                    color = EvriNorColors.Shade900.composeColor(),
                    style = EvriNorTextStyles.body,
                )
                Spacer(Modifier.weight(1f))
                Image(
                    painter = MementoDrawables.chevronRight.asPainter(),
                    contentDescription = MementoStrings.mementoDrawablesStrings.cloudContourIcon,
                    modifier =
                    Modifier
                        .padding(start = 24.dp, end = 24.dp)
                        .sizeIn(maxHeight = 24.dp),
                )
            }

            // Last entry, opening OPEN_SOURCE_LICENSES. Below the title row the column holds eight
            // entries of 64dp, 512dp in all, plus headers of 64dp and 96dp, giving 672dp. When
            // that exceeds the card, scrolling applies.
            Row(modifier = Modifier.height(64.dp).fillMaxWidth().clickable { settingsScreenState = settingsScreenState.copy(currentScreen = SubSettingsScreen.OPEN_SOURCE_LICENSES) }, verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = MementoStrings.mementoSettingsScreenStrings.openSourceLicenses,
                    modifier = Modifier.padding(start = 72.dp),
                    color = EvriNorColors.Shade900.composeColor(),
                    style = EvriNorTextStyles.body,
                )
                Spacer(Modifier.weight(1f))
                Image(
                    painter = MementoDrawables.chevronRight.asPainter(),
                    contentDescription = MementoStrings.mementoDrawablesStrings.cloudContourIcon,
                    modifier =
                    Modifier
                        .padding(start = 24.dp, end = 24.dp)
                        .sizeIn(maxHeight = 24.dp),
                )
            }
        }
    }
}
