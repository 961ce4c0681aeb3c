/*
 * Models a user's device with its signing key, the user's key, an identity chain and a ticket.
 * validate ties the device's own fields to the last link of its identity chain.
 * equalIgnoringTicketAndName compares two devices' identity fields and mapped chains, never
 * looking at name or evriNorIdentityTicket.
 */
package com.evrinor.common.model.crypto

import com.evrinor.common.model.CommonServerException
import com.evrinor.common.model.general.Transmittable
import com.evrinor.common.model.user.DeviceId
import com.evrinor.common.model.user.EvriNorUserId
import com.evrinor.crypto.ppe.signatures.SignaturePublicKey
import com.evrinor.generated.serialization.versioned.evrinor_common.DeviceDataModelMarkerSerializer
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

/**
 * Serialization goes through DeviceDataModelMarkerSerializer rather than a serializer generated
 * for this class.
 */
@Serializable(with = DeviceDataModelMarkerSerializer::class)
data class Device (
    val userId: EvriNorUserId,
    val deviceId : DeviceId,
    val name: String,
    val deviceType: DeviceType,
    override val publicKey : SignaturePublicKey,
    val userPublicKey: SignaturePublicKey,
    val deviceIdentityChain : DeviceIdentityChain,
    val evriNorIdentityTicket: EvriNorIdentityTicket
): Signer(), Transmittable, DeviceDataModelMarker {

    companion object
    /**
     * Checks that this device matches the last link of its identity chain.
     */
    fun validate(rootPublicKey: SignaturePublicKey) {
        // The chain's userId is checked before the chain is validated, so a chain for another user
        // is rejected first.
        if (deviceIdentityChain.userId != userId) {
            throw CommonServerException.DeviceValidationFailed("UserId mismatch in device and identity chain.")
        }
        // Inside run the unqualified names resolve to the returned last link, while this@Device
        // reaches the device's own fields.
        deviceIdentityChain.validateAndReturnLastLink(rootPublicKey, userPublicKey, true).run {
            // Each check throws on the first mismatch, so validation passes only when device key,
            // userId, deviceId and user key all match the link.
            if (devicePublicKey != this@Device.publicKey) {
                throw CommonServerException.DeviceValidationFailed("Device public key mismatch in device and identity chain.")
            }
            if (userId != this@Device.userId) {
                throw CommonServerException.DeviceValidationFailed("Device userId mismatch in device and identity chain.")
            }
            if (deviceId != this@Device.deviceId) {
                throw CommonServerException.DeviceValidationFailed("Device deviceId mismatch in device and identity chain.")
            }
            if (userSignaturePublicKey != this@Device.userPublicKey) {
                throw CommonServerException.DeviceValidationFailed("Device userSignaturePublicKey mismatch in device and identity chain.")
            }
        }
    }

    fun equalIgnoringTicketAndName(rootPublicKey: SignaturePublicKey, other: Device): Boolean {
        // Mismatches clear this flag instead of returning early, so both chains are always mapped
        // even when earlier fields differ.
        var equal = true
        if (userId != other.userId) {
            equal = false
        }
        if (deviceId != other.deviceId) {
            equal = false
        }
        if (deviceType != other.deviceType) {
            equal = false
        }
        if (publicKey != other.publicKey) {
            equal = false
        }
        if (userPublicKey != other.userPublicKey) {
            equal = false
        }
        if (deviceIdentityChain.userId != other.deviceIdentityChain.userId) {
            equal = false
        }
        val thisMappedChain = deviceIdentityChain.mapIntoDeviceIdentityLinkList(rootPublicKey, userPublicKey)
        // The other chain is mapped with this device's userPublicKey, not the other device's.
        val otherMappedChain = other.deviceIdentityChain.mapIntoDeviceIdentityLinkList(rootPublicKey, userPublicKey)
        // A length mismatch skips the loop, which would otherwise index past the end of the
        // shorter list.
        if (thisMappedChain.size != otherMappedChain.size) {
            equal = false
        } else {
            // Links are compared by position, so equal links in another order count as different.
            for ((index, link) in thisMappedChain.withIndex()) {
                if (link != otherMappedChain[index]) {
                    equal = false
                }
            }
        }
        return equal
    }


}
