/*
 * Lays out a wide settings screen: a coloured top bar with the logo, then a rounded card split
 * into a 320dp scrollable navigation column, a thin divider and a content area. The selected entry
 * is the currentScreen field of a MementoSettingsScreenState. That state lives in a MutableState
 * shared by the caller, this screen and every sub-screen. Clicking an entry writes a copy with a
 * new currentScreen, which recomposes both the row highlights and the when-block that picks the
 * content. The system back gesture sends BackPressed through the communicator, while the arrow row
 * sends RemoveFromStack with the settings token. Each time the screen enters composition, the
 * selection is reset to device management.
 */
package com.evrinor.memento.client.compose.screens.settings

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.evrinor.common.client.compose.EvriNorColors
import com.evrinor.common.client.compose.EvriNorTextStyles
import com.evrinor.common.client.compose.asPainter
import com.evrinor.common.client.compose.communicator
import com.evrinor.common.client.compose.util.BackHandler
import com.evrinor.common.client.compose.util.ShapeUtil
import com.evrinor.common.client.ui.BackPressed
import com.evrinor.common.client.ui.RemoveFromStack
import com.evrinor.identity.client.common.statemachine.IdentityState
import com.evrinor.identity.client.compose.drawables.IdentityDrawables
import com.evrinor.memento.client.common.statemachine.storage.UserFileStorageState
import com.evrinor.memento.client.common.ui.drawables.MementoDrawables
import com.evrinor.memento.client.compose.MementoSettingsScreenToken
import com.evrinor.memento.client.compose.MementoTheme
import com.evrinor.memento.client.compose.screens.settings.subscreens.AboutMementoSubScreenContent
import com.evrinor.memento.client.compose.screens.settings.subscreens.AccountManagementSubScreenContent
import com.evrinor.memento.client.compose.screens.settings.subscreens.ImpressumSubScreenContent
import com.evrinor.memento.client.compose.screens.settings.subscreens.ManageDevicesSubScreenLarge
import com.evrinor.memento.client.compose.screens.settings.subscreens.OpenSourceLicencesSubScreenContent
import com.evrinor.memento.client.compose.screens.settings.subscreens.PrivacyPolicySubScreenContent
import com.evrinor.memento.client.compose.screens.settings.subscreens.TermsSubScreenContent
import com.evrinor.memento.client.compose.screens.sync.MementoSyncingScreen
import com.evrinor.memento.common.localization.MementoStrings
import com.evrinor.utils.versioning.getBuildVersionName

/**
 * Draws a 96dp bar in the theme's primary colour with the logo at its left; it takes no state, so
 * it only recomposes with the theme.
 */
@Composable
fun TopBar() {
    // The fixed 96dp height with Arrangement.Center centres the 48dp logo column vertically,
    // leaving 24dp above and below it.
    Column(
        Modifier
            .fillMaxWidth()
            .height(96.dp)
            .background(MementoTheme.colors.primary),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start
    ) {
        // SpaceBetween has a single child here, so the logo column sits at the start of the row.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The column takes a third of the bar's width, and its 30dp start padding is the
            // logo's inset from the screen edge. Its 48dp height is the reference for the image's
            // fractional height.
            Column(
                modifier = Modifier
                    .height(48.dp)
                    .fillMaxWidth(0.33f)
                    .padding(start = 30.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start
            ) {
                // fillMaxHeight(0.5f) of the 48dp column gives a 24dp-tall logo, and
                // ContentScale.FillHeight scales the drawable to that height while keeping its
                // aspect ratio.
                Image(
                    painter = MementoDrawables.mementoLogoNoPadding.asPainter(),
                    contentDescription = MementoDrawables.mementoLogo.description(),
                    modifier = Modifier.fillMaxHeight(0.5f),
                    contentScale = ContentScale.FillHeight
                )
            }
        }
    }
}



@Preview
@Composable
fun SettingsScreenLargePreview() {
    // The preview body is empty.
}

// Large settings screen: the top bar, the navigation column of sub-screen entries and the
// content of the selected sub-screen.
@Composable
fun MementoSettingsScreenLarge(identityState: State<IdentityState>, storageState: State<UserFileStorageState>, settingsScreenStateMutable: MutableState<MementoSettingsScreenState>) {


    // remember without keys keeps the MutableState passed on the first composition. Reads and
    // writes here go through that object, while the sub-screens below get the current parameter.
    // Both are the same object as long as the caller keeps passing the same MutableState.
    val settingsScreenState = remember { settingsScreenStateMutable }

    // The returned action sink is used by both back paths below, so it is obtained once per
    // composition.
    val action = communicator()

    // Routes the platform back event to the shared action channel as BackPressed, instead of
    // changing the local sub-screen selection.
    BackHandler {
        action.invoke(BackPressed)
    }

    // Select device management when the screen is first shown
    LaunchedEffect( true) {
        // The key true never changes, so this runs once per entry into composition, not on
        // recomposition. It runs after the first frame, so that frame can still show whatever
        // currentScreen the state held before it is overwritten.
        settingsScreenState.value = settingsScreenState.value.copy(currentScreen = SubSettingsScreen.MANAGE_DEVICES)
    }

    // Kept at function level so the navigation column keeps its scroll offset across
    // recompositions caused by selection changes.
    val scrollState = rememberScrollState()
    // Outer column: the top bar is placed first, and the card below takes the remaining height.
    Column(
        Modifier.background(color = MaterialTheme.colors.background)
    ) {

        TopBar()

        // Modifier order matters here. Padding comes first, so the shadow, clip and background sit
        // inside a 24dp margin (16dp on top). Shadow precedes clip, so the clip does not cut the
        // shadow off, and clip precedes background, so the surface colour gets rounded corners.
        // fillMaxSize comes last, so the card fills what remains after the margins.
        Column(
            Modifier
                .padding(start = 24.dp, top = 16.dp, end = 24.dp, bottom = 24.dp)
                .shadow(
                    elevation = 2.dp,
                    shape = ShapeUtil.roundedCornerShape6dp,
                    )
                .clip(shape = ShapeUtil.roundedCornerShape)
                .background(color = MaterialTheme.colors.surface)
                .fillMaxSize(),
        ) {
            // The row places the navigation column, the divider and the selected content side by
            // side.
            Row {
                // verticalScroll comes before the width, so the whole 320dp column scrolls as one
                // list when the entries are taller than the card.
                Column(
                    Modifier
                        .verticalScroll(scrollState)
                        .width(320.dp)
                ) {
                    // The 32dp top padding is applied before clickable, so only the 56dp row
                    // itself reacts to taps, not the gap above it.
                    Row(
                        Modifier.padding(top = 32.dp).height(56.dp).fillMaxWidth().clickable {
                            // This is a different action from the BackHandler's BackPressed. It
                            // names the settings screen's token explicitly through
                            // RemoveFromStack.
                            action.invoke(RemoveFromStack(MementoSettingsScreenToken))
                        },
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // sizeIn caps only the height at 24dp, so the icon's width follows its own
                        // proportions. The tint recolours it to Shade600 whatever the drawable's
                        // own colours are.
                        Image(
                            painter = IdentityDrawables.arrowLeftLarge.asPainter(),
                            contentDescription = IdentityDrawables.mementoLogo.description(),
                            modifier = Modifier.padding(start = 24.dp, end = 24.dp).sizeIn(maxHeight = 24.dp),
                            colorFilter = ColorFilter.tint(EvriNorColors.Shade600.composeColor)
                        )
                        Text(
                            MementoStrings.mementoSettingsScreenStrings.screenTitle,
                            color = EvriNorColors.Shade900.composeColor,
                            style = EvriNorTextStyles.h4
                        )
                    }

                    // Section header for the cloud entries. It has no clickable and no highlight,
                    // so it never changes currentScreen. The 64dp top padding separates it from
                    // the title row.
                    Row(
                        Modifier.padding(top = 64.dp).height(56.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // With a 24dp-wide icon, the header text starts at 24 + 24 + 24 = 72dp,
                        // the same start padding the entry texts below use, so headers and entries
                        // line up.
                        Image(
                            painter = MementoDrawables.cloudContour.asPainter(),
                            contentDescription = MementoStrings.mementoDrawablesStrings.cloudContourIcon,
                            modifier = Modifier.padding(start = 24.dp, end = 24.dp).sizeIn(maxHeight = 24.dp),
                            colorFilter = ColorFilter.tint(EvriNorColors.Shade600.composeColor)
                        )
                        Text(
                            MementoStrings.mementoSettingsScreenStrings.cloudManagementSectionTitle,
                            color = EvriNorColors.Shade600.composeColor,
                            style = EvriNorTextStyles.h5
                        )
                    }
                    // Every entry row follows this pattern. The background is Shade300 only while
                    // currentScreen equals the row's own value, otherwise transparent. A click
                    // writes a copy of the state with that value. Because exactly one value is
                    // current, at most one row is highlighted. For SELECTION, DEVELOPMENT or any
                    // other unlisted value, none is.
                    Row(
                        Modifier.height(56.dp).background(
                            color =
                            if (settingsScreenState.value.currentScreen == SubSettingsScreen.MANAGE_DEVICES) {
                                EvriNorColors.Shade300.composeColor
                            } else {
                                Color.Transparent
                            }
                        ).fillMaxWidth().clickable {
                            // copy replaces only currentScreen and keeps the state's other fields.
                            // Assigning a new value to the MutableState is what triggers the
                            // recomposition of the highlights and the content area.
                            settingsScreenState.value = settingsScreenState.value.copy(currentScreen = SubSettingsScreen.MANAGE_DEVICES)
                        },
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            MementoStrings.mementoSettingsScreenStrings.manageDevices,
                            modifier = Modifier.padding(start = 72.dp),
                            color = EvriNorColors.Shade900.composeColor,
                            style = EvriNorTextStyles.body
                        )
                    }
                    // Same selection pattern; here fillMaxWidth precedes background, while the
                    // device row applies it after. Both rows end up the full 320dp wide.
                    Row(
                        Modifier.height(56.dp).fillMaxWidth().background(
                            color =
                            if (settingsScreenState.value.currentScreen == SubSettingsScreen.ACCOUNT_MANAGEMENT) {
                                EvriNorColors.Shade300.composeColor
                            } else {
                                Color.Transparent
                            }
                        ).clickable {
                            settingsScreenState.value = settingsScreenState.value.copy(currentScreen = SubSettingsScreen.ACCOUNT_MANAGEMENT)
                        },
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            MementoStrings.mementoSettingsScreenStrings.accountManagement,
                            modifier = Modifier.padding(start = 72.dp),
                            color = EvriNorColors.Shade900.composeColor,
                            style = EvriNorTextStyles.body
                        )
                    }
                    // Selecting this entry shows the sync screen in the content area, rather than
                    // navigating away from settings.
                    Row(
                        Modifier.height(56.dp).fillMaxWidth().background(
                            color =
                            if (settingsScreenState.value.currentScreen == SubSettingsScreen.SYNCHRONIZATION) {
                                EvriNorColors.Shade300.composeColor
                            } else {
                                Color.Transparent
                            }
                        ).clickable {
                            settingsScreenState.value = settingsScreenState.value.copy(currentScreen = SubSettingsScreen.SYNCHRONIZATION)
                        },
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            MementoStrings.mementoSettingsScreenStrings.synchronization,
                            modifier = Modifier.padding(start = 72.dp),
                            color = EvriNorColors.Shade900.composeColor,
                            style = EvriNorTextStyles.body
                        )
                    }
                    // Second section header. Like the cloud header it is not clickable, but it
                    // uses 32dp of top spacing and its icon is drawn untinted.
                    Row(
                        Modifier.padding(top = 32.dp).height(56.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Image(
                            painter = MementoDrawables.userGear.asPainter(),
                            contentDescription = MementoStrings.mementoDrawablesStrings.userGear,
                            modifier = Modifier.padding(start = 24.dp, end = 24.dp).sizeIn(maxHeight = 24.dp)
                        )
                        Text(
                            MementoStrings.mementoSettingsScreenStrings.personalSectionTitle,
                            color = EvriNorColors.Shade600.composeColor,
                            style = EvriNorTextStyles.h5
                        )
                    }
                    // From here on, the rows are the personal-section entries, in the order about,
                    // imprint, terms of use, privacy policy, open source licences.
                    Row(
                        Modifier.height(56.dp).fillMaxWidth().background(
                            color =
                            if (settingsScreenState.value.currentScreen == SubSettingsScreen.ABOUT) {
                                EvriNorColors.Shade300.composeColor
                            } else {
                                Color.Transparent
                            }
                        ).clickable {
                            settingsScreenState.value = settingsScreenState.value.copy(currentScreen = SubSettingsScreen.ABOUT)
                        },
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            MementoStrings.mementoSettingsScreenStrings.about,
                            modifier = Modifier.padding(start = 72.dp),
                            color = EvriNorColors.Shade900.composeColor,
                            style = EvriNorTextStyles.body
                        )
                    }
                    // Selecting IMPRESSUM maps to ImpressumSubScreenContent in the when-block
                    // below.
                    Row(
                        Modifier.height(56.dp).fillMaxWidth().background(
                            color =
                            if (settingsScreenState.value.currentScreen == SubSettingsScreen.IMPRESSUM) {
                                EvriNorColors.Shade300.composeColor
                            } else {
                                Color.Transparent
                            }
                        ).clickable {
                            settingsScreenState.value = settingsScreenState.value.copy(currentScreen = SubSettingsScreen.IMPRESSUM)
                        },
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            MementoStrings.mementoSettingsScreenStrings.impressum,
                            modifier = Modifier.padding(start = 72.dp),
                            color = EvriNorColors.Shade900.composeColor,
                            style = EvriNorTextStyles.body
                        )
                    }


                    // Selecting TERMS_OF_USE maps to TermsSubScreenContent in the when-block
                    // below.
                    Row(
                        Modifier.height(56.dp).fillMaxWidth().background(
                            color =
                            if (settingsScreenState.value.currentScreen == SubSettingsScreen.TERMS_OF_USE) {
                                EvriNorColors.Shade300.composeColor
                            } else {
                                Color.Transparent
                            }
                        ).clickable {
                            settingsScreenState.value = settingsScreenState.value.copy(currentScreen = SubSettingsScreen.TERMS_OF_USE)
                        },
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            MementoStrings.mementoSettingsScreenStrings.termsOfUse,
                            modifier = Modifier.padding(start = 72.dp),
                            color = EvriNorColors.Shade900.composeColor,
                            style = EvriNorTextStyles.body
                        )
                    }
                    // Selecting PRIVACY_POLICY maps to PrivacyPolicySubScreenContent in the
                    // when-block below.
                    Row(
                        Modifier.height(56.dp).fillMaxWidth().background(
                            color =
                            if (settingsScreenState.value.currentScreen == SubSettingsScreen.PRIVACY_POLICY) {
                                EvriNorColors.Shade300.composeColor
                            } else {
                                Color.Transparent
                            }
                        ).clickable {
                            settingsScreenState.value = settingsScreenState.value.copy(currentScreen = SubSettingsScreen.PRIVACY_POLICY)
                        },
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            MementoStrings.mementoSettingsScreenStrings.privacyPolicy,
                            modifier = Modifier.padding(start = 72.dp),
                            color = EvriNorColors.Shade900.composeColor,
                            style = EvriNorTextStyles.body
                        )
                    }
                    // This is the last entry; nothing follows it in the scrolling column.
                    Row(
                        Modifier.height(56.dp).fillMaxWidth().background(
                            color =
                            if (settingsScreenState.value.currentScreen == SubSettingsScreen.OPEN_SOURCE_LICENSES) {
                                EvriNorColors.Shade300.composeColor
                            } else {
                                Color.Transparent
                            }
                        ).clickable {
                            // Same copy-and-assign as the other rows, only wrapped onto two lines.
                            settingsScreenState.value =
                                settingsScreenState.value.copy(currentScreen = SubSettingsScreen.OPEN_SOURCE_LICENSES)
                        },
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            MementoStrings.mementoSettingsScreenStrings.openSourceLicenses,
                            modifier = Modifier.padding(start = 72.dp),
                            color = EvriNorColors.Shade900.composeColor,
                            style = EvriNorTextStyles.body
                        )
                    }
                }
                // A 2dp Shade200 divider; fillMaxHeight makes it run the full height of the row,
                // separating navigation from content.
                Spacer(
                    Modifier.fillMaxHeight()
                        .width(2.dp)
                        .background(EvriNorColors.Shade200.composeColor)
                )

                // Picks the content from currentScreen on every recomposition. SELECTION and
                // DEVELOPMENT are reachable only if some other code sets them, since no row above
                // writes them. The trailing else leaves the content area empty for any value not
                // listed.
                when (settingsScreenState.value.currentScreen) {
                    // SELECTION shares the device-management content with MANAGE_DEVICES. When
                    // either is current, only the MANAGE_DEVICES row is highlighted.
                    SubSettingsScreen.MANAGE_DEVICES, SubSettingsScreen.SELECTION -> ManageDevicesSubScreenLarge(
                        identityState,
                        storageState,
                        settingsScreenStateMutable
                    )

                    // The sync screen receives the same shared state holder, so it can also change
                    // currentScreen.
                    SubSettingsScreen.SYNCHRONIZATION -> MementoSyncingScreen(
                        storageState,
                        false,
                        settingsScreenStateMutable
                    )

                    // Every sub-screen gets the shared MutableState, not a snapshot, so changes it
                    // makes to currentScreen are seen here on the next recomposition.
                    SubSettingsScreen.TERMS_OF_USE -> TermsSubScreenContent(settingsScreenStateMutable)
                    SubSettingsScreen.IMPRESSUM -> ImpressumSubScreenContent(settingsScreenStateMutable)
                    SubSettingsScreen.ABOUT -> AboutMementoSubScreenContent(settingsScreenStateMutable)
                    // Shows the build version as plain text, without a dedicated sub-screen.
                    SubSettingsScreen.DEVELOPMENT -> Text("Build version: ${getBuildVersionName()}")
                    SubSettingsScreen.PRIVACY_POLICY -> PrivacyPolicySubScreenContent(settingsScreenStateMutable)
                    SubSettingsScreen.OPEN_SOURCE_LICENSES -> OpenSourceLicencesSubScreenContent(settingsScreenStateMutable)
                    // Account management is the only sub-screen besides device management and sync
                    // that also receives the identity state.
                    SubSettingsScreen.ACCOUNT_MANAGEMENT -> AccountManagementSubScreenContent(
                        identityState,
                        settingsScreenStateMutable
                    )

                    else -> {}
                }


            }
        }
    }
}
