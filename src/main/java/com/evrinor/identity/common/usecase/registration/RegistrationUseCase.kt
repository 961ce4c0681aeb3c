/*
 * Builds a Device from a passwordless registration request with no server round trip. It picks a
 * random user id and wraps the request's signed initial device link as a one-element chain. It
 * signs that chain with the common test server key set, giving a one-day validity window. It then
 * returns the request's keys, id and name alongside the resulting ticket and a user-id chain.
 */
package com.evrinor.identity.common.usecase.registration

import com.evrinor.common.model.crypto.Device
import com.evrinor.common.model.crypto.DeviceIdentityChain
import com.evrinor.common.model.crypto.DeviceType
import com.evrinor.common.model.crypto.EvriNorIdentityTicket
import com.evrinor.common.model.crypto.TicketValidityAndChain
import com.evrinor.common.model.user.EvriNorUserId
import com.evrinor.common.test.getCommonTestIdentityServerKeySet
import com.evrinor.crypto.ppe.signatures.CryptoSignature
import kotlinx.datetime.Clock
import kotlin.time.DurationUnit
import kotlin.time.toDuration

fun generateFakeDeviceFromRequest(request: PasswordlessRegistrationRequest): Device {
    val userId = EvriNorUserId.random()

    val serverKeySet = getCommonTestIdentityServerKeySet()
    val serverIdentityChain =
        serverKeySet.identityChain

    val now = Clock.System.now()
    // The same one-element list feeds both the signed ticket and the DeviceIdentityChain, so both
    // describe the same single link.
    val EvriNorChain = listOf(request.signedInitialDeviceLink)
    // Validity runs from now to now plus one day, so a ticket built at 10:00 stops being valid at
    // 10:00 the next day.
    val ticketValidityAndChain =
        TicketValidityAndChain(
            EvriNorChain,
            now,
            now + 1.toDuration(DurationUnit.DAYS),
        )
    val signedData =
        CryptoSignature.sign(
            ticketValidityAndChain,
            serverKeySet.universalKeySet.signatureKeyPair.secretKey,
        )
    val EvriNorTicket =
        EvriNorIdentityTicket(
            serverIdentityChain,
            signedData,
        )

    val userIdSignatureChain =
        DeviceIdentityChain(
            userId,
            EvriNorChain,
        )
    // The device type is always ANDROID, whatever the request holds.
    return Device(
        userId,
        request.deviceId,
        request.deviceName,
        DeviceType.ANDROID,
        request.devicePublicKey,
        request.userPublicKey,
        userIdSignatureChain,
        EvriNorTicket,
    )
}
