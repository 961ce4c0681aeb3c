/*
 * Renders one entry of a device-management list: a header row with a type icon, a type label, a
 * "this device" badge and edit/delete icons, then a row with the device name and a row with the
 * date the device's identity ticket became valid. The caller passes both the listed device and the
 * current device, and comparing their deviceId decides whether the badge or the delete icon
 * appears. Rename and remove are only reported through the callbacks. The date comes from checking
 * the ticket's signer chain against the root signature key and then verifying and decoding the
 * signed ticket with the key that check returns.
 */
package com.evrinor.memento.client.compose.screens.settings.subscreens

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evrinor.common.client.compose.EvriNorColors
import com.evrinor.common.client.compose.asPainter
import com.evrinor.common.client.compose.communicator
import com.evrinor.common.client.ui.EvriNorDrawables
import com.evrinor.common.deployment.getRootSignaturePublicKey
import com.evrinor.common.model.crypto.Device
import com.evrinor.common.model.crypto.DeviceType
import com.evrinor.common.model.crypto.InvalidServerIdentityChain
import com.evrinor.common.model.crypto.EvriNorIdentityTicket
import com.evrinor.common.model.crypto.TicketValidityAndChain
import com.evrinor.common.model.crypto.validateAndGetLastPublicKey
import com.evrinor.crypto.ppe.signatures.CryptoSignature
import com.evrinor.crypto.ppe.utils.cryptoJson
import com.evrinor.memento.client.common.ui.drawables.MementoDrawables
import com.evrinor.memento.common.localization.MementoStrings
import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import kotlinx.serialization.decodeFromString

/**
 * The three Rows are emitted without a wrapping container, so how they stack depends on the layout
 * the caller places this in.
 */
@Composable
fun DeviceManagementComposable(
    device: Device,
    currentDevice: Device,
    removeDevice: (Device) -> Unit,
    renameDevice: (Device) -> Unit,
) {
    communicator()
    Row(
        modifier = Modifier.fillMaxWidth(),
    ) {
        // ANDROID and IOS share the mobile icon; JVM and NATIVE share the computer icon.
        val drawable =
            when (device.deviceType) {
                DeviceType.ANDROID -> MementoDrawables.deviceMobile
                DeviceType.IOS -> MementoDrawables.deviceMobile
                DeviceType.JVM -> MementoDrawables.deviceComputer
                DeviceType.WEB -> TODO()
                DeviceType.NATIVE -> MementoDrawables.deviceComputer
            }
        // The content description comes from the same drawable, so the accessible label always
        // matches the icon chosen above.
        Image(
            drawable.asPainter(),
            contentDescription = drawable.description(),
            modifier =
                Modifier
                    .padding(end = 8.dp)
                    .size(24.dp),
        )
        val deviceTypeString =
            when (device.deviceType) {
                DeviceType.ANDROID -> MementoStrings.mementoDeviceManagementStrings.deviceTypeSmartphone
                DeviceType.IOS -> MementoStrings.mementoDeviceManagementStrings.deviceTypeSmartphone
                DeviceType.JVM -> MementoStrings.mementoDeviceManagementStrings.deviceTypeComputer
                DeviceType.WEB -> TODO()
                DeviceType.NATIVE -> MementoStrings.mementoDeviceManagementStrings.deviceTypeComputer
            }
        Text(
            deviceTypeString,
            modifier =
                Modifier
                    .padding(bottom = 4.dp),
            color = EvriNorColors.Shade500.composeColor(),
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
        )

        // Only deviceId is compared, so a device with the same id but another name or ticket still
        // gets the badge.
        if (currentDevice.deviceId == device.deviceId) {
            Box(
                modifier =
                    Modifier
                        .padding(start = 16.dp)
                        .background(color = EvriNorColors.Primary100.composeColor(), shape = RoundedCornerShape(2.dp)),
            ) {
                Text(
                    MementoStrings.mementoDeviceManagementStrings.thisDevice,
                    modifier =
                        Modifier
                            .padding(start = 4.dp, end = 4.dp, bottom = 4.dp),
                    color = EvriNorColors.Primary500.composeColor(),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
        // The weighted spacer takes all remaining width and pushes the edit and delete icons to
        // the right end of the row.
        Spacer(Modifier.weight(1f))
        // The edit icon is shown for every device, the current one included.
        Image(
            MementoDrawables.editDevice.asPainter(),
            contentDescription = EvriNorDrawables.operationsIcon.description(),
            modifier =
                Modifier
                    .size(24.dp)
                    .clickable {
                        renameDevice(device)
                    },
        )
        // This is the opposite test to the badge, so the current device never offers a delete icon
        // and cannot be removed from its own entry.
        if (currentDevice.deviceId != device.deviceId) {
            Image(
                MementoDrawables.deleteDevice.asPainter(),
                contentDescription = EvriNorDrawables.operationsIcon.description(),
                modifier =
                    Modifier
                        .padding(start = 16.dp)
                        .size(24.dp)
                        .clickable {
                            removeDevice(device)
                        },
            )
        }
    }
    // The start padding of 32dp equals the 24dp icon plus its 8dp end padding, so the name lines
    // up with the type label above.
    Row(
        modifier = Modifier.padding(start = 32.dp, top = 8.dp),
    ) {
        Text(
            device.name,
            color = EvriNorColors.Shade800.composeColor(),
            overflow = TextOverflow.Ellipsis,
        )
    }

    Row(
        modifier = Modifier.padding(start = 32.dp),
    ) {
        val localDate =
            try {
                // A placeholder ticket skips all verification and falls back to the distant-past
                // date.
                if (device.evriNorIdentityTicket != EvriNorIdentityTicket.PLACEHOLDER_TICKER) {
                    // The signer chain is checked against the root signature key, and the public
                    // key it returns is used to verify the signed ticket; a failure raising
                    // InvalidServerIdentityChain goes to the catch below.
                    val signerPublicKey =
                        device.evriNorIdentityTicket.signerChain.validateAndGetLastPublicKey(
                            getRootSignaturePublicKey(),
                        )
                    // Only InvalidServerIdentityChain is caught, so any other exception thrown
                    // while verifying the signature or decoding the JSON propagates out of this
                    // composable.
                    val ticket =
                        cryptoJson.decodeFromString<TicketValidityAndChain>(
                            CryptoSignature.verifyAndReturnDataAsString(
                                device.evriNorIdentityTicket.signedTicket,
                                signerPublicKey,
                            ),
                        )

                    // The instant is converted in the system time zone, so the shown day depends
                    // on the zone: 23:30 UTC appears as the next day in UTC+2.
                    ticket.validFrom.toLocalDateTime(TimeZone.currentSystemDefault())
                } else {
                    Instant.DISTANT_PAST.toLocalDateTime(TimeZone.currentSystemDefault())
                }
            } catch (iscr: InvalidServerIdentityChain) {
                // An invalid chain shows the same distant-past date as a placeholder ticket.
                Instant.DISTANT_PAST.toLocalDateTime(TimeZone.currentSystemDefault())
            }
        // Only the date part is shown and the time of day is dropped; it prints in LocalDate's ISO
        // form, year-month-day.
        Text(
            text = "${localDate.date}",
            color = EvriNorColors.Shade600.composeColor(),
            fontSize = 12.sp,
        )
    }
}
