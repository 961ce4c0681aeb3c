/*
 * Mirrors Device as a serializable data class with the same eight properties, so Device values can
 * be encoded through it. The companion builds a mirror from a Device, and toOriginal builds a
 * Device back, passing every property as is.
 */
package com.evrinor.generated.serialization.versioned.evrinor_common

import com.evrinor.common.model.crypto.Device
import com.evrinor.common.model.crypto.DeviceIdentityChain
import com.evrinor.common.model.crypto.DeviceType
import com.evrinor.common.model.crypto.EvriNorIdentityTicket
import com.evrinor.common.model.user.DeviceId
import com.evrinor.common.model.user.EvriNorUserId
import com.evrinor.crypto.ppe.signatures.SignaturePublicKey
import com.evrinor.utils.versioning.DataClassClone
import com.evrinor.utils.versioning.DataClassCloneCreator
import kotlinx.serialization.Serializable

/**
 * Each property uses its type's own serializer, except deviceIdentityChain, which is annotated to
 * use DeviceIdentityChainDataModelMarkerSerializer.
 */
@Serializable
data class VersionedSerializationGeneratedDevice(
    val userId: EvriNorUserId,
    val deviceId: DeviceId,
    val name: String,
    val deviceType: DeviceType,
    val publicKey: SignaturePublicKey,
    val userPublicKey: SignaturePublicKey,
    val deviceIdentityChain: @Serializable(DeviceIdentityChainDataModelMarkerSerializer::class)  DeviceIdentityChain,
    val evriNorIdentityTicket: EvriNorIdentityTicket,
) : DataClassClone<Device> {

    override fun toOriginal(): Device {
        // Arguments are named, so their order does not matter, but any property added to Device
        // must be mapped here and in fromOriginal to survive the round trip.
        return Device(
            userId = this.userId,
            deviceId = this.deviceId,
            name = this.name,
            deviceType = this.deviceType,
            publicKey = this.publicKey,
            userPublicKey = this.userPublicKey,
            deviceIdentityChain = this.deviceIdentityChain,
            evriNorIdentityTicket = this.evriNorIdentityTicket,
        )
    }

    companion object : DataClassCloneCreator<Device> {

        /**
         * Takes each value straight from the Device, with no checks or conversion.
         */
        override fun fromOriginal(original: Device): VersionedSerializationGeneratedDevice {
            return VersionedSerializationGeneratedDevice(
                    userId = original.userId,
                    deviceId = original.deviceId,
                    name = original.name,
                    deviceType = original.deviceType,
                    publicKey = original.publicKey,
                    userPublicKey = original.userPublicKey,
                    deviceIdentityChain = original.deviceIdentityChain,
                    evriNorIdentityTicket = original.evriNorIdentityTicket,
            )
        }
    }
}
