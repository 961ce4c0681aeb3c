/*
 * Builds a new Device for the signed-in user, extends the current device's identity chain with a
 * link for it signed by the user key pair, and registers it with the identity server before
 * returning it. It reads keys from clientKeyManagement and server access from
 * knownServerManagement, and needs both a current device and a user key pair to be present.
 */
package com.evrinor.identity.client.common.usecase

import com.evrinor.common.model.crypto.Device
import com.evrinor.common.model.crypto.DeviceType
import com.evrinor.common.model.crypto.EvriNorIdentityTicket
import com.evrinor.common.model.general.EmptyResponse
import com.evrinor.common.model.user.DeviceId
import com.evrinor.crypto.ppe.signatures.SignaturePublicKey
import com.evrinor.identity.common.endpoints.IdentityServerEndpoints
import com.evrinor.identity.common.usecase.devices.AddDeviceRequest

import io.ktor.client.request.setBody

internal suspend inline fun ClientAddDeviceUseCaseImpl.newDevice(
    newDevicePublicKey: SignaturePublicKey,
    deviceName: String,
    deviceType: DeviceType,
): Device {
    // Requires a current device: the !! throws NullPointerException when none is stored, as do the
    // later provideUserKeyPair calls when no user key pair exists.
    val currentDevice = this.clientKeyManagement.provideCurrentDevice()!!
    val newDeviceId = DeviceId.random(currentDevice.userId)
    // The new link names the current device as adder, so the new device's chain descends from the
    // device that approved it.
    val newIdentityChain =
        currentDevice
            .deviceIdentityChain
            .signAndAddLink(
                adderDeviceId = currentDevice.deviceId,
                newDeviceId = newDeviceId,
                newDevicePublicKey = newDevicePublicKey,
                userKeyPair = this@newDevice.clientKeyManagement.provideUserKeyPair()!!,
            )
    // userPublicKey is the user's shared signature public key, not a per-device key; the ticket is
    // a placeholder.
    val newDevice =
        Device(
            userId = currentDevice.userId,
            deviceId = newDeviceId,
            name = deviceName,
            deviceType = deviceType,
            publicKey = newDevicePublicKey,
            userPublicKey = clientKeyManagement.provideUserKeyPair()!!.publicKey,
            deviceIdentityChain = newIdentityChain,
            evriNorIdentityTicket = EvriNorIdentityTicket.PLACEHOLDER_TICKER,
        )

    // Registers the new device with the identity server; the signed response must be an EmptyResponse.
    knownServerManagement.identityServerEnvironment {
        postUsingRouteEntry<EmptyResponse>(IdentityServerEndpoints.UserEndpoints.DevicesEndpoints.addNewDevice) { _, _ ->
            setBody(AddDeviceRequest(currentDevice.userId, this@newDevice.clientKeyManagement.provideUserKeyPair()!!.publicKey, newDevice, currentDevice))
        }
    }

    // The Device returned here is the one built locally, not read back from the server response.
    return newDevice
}
