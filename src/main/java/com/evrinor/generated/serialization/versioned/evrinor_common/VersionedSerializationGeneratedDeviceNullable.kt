/*
 * Converts a possibly null Device to and from a serializable copy with the same eight fields.
 * fromOriginal copies each field of a Device into a new instance, and toOriginal builds a fresh
 * Device from those fields. The deviceIdentityChain field is serialized through
 * DeviceIdentityChainDataModelMarkerSerializer; no other field has a serializer override here.
 */
package com.evrinor.generated.serialization.versioned.evrinor_common

import com.evrinor.utils.versioning.DataClassClone
import com.evrinor.utils.versioning.DataClassCloneCreator

@kotlinx.serialization.Serializable()
public data class VersionedSerializationGeneratedDeviceNullable(
    val userId: com.evrinor.common.model.user.EvriNorUserId,
    val deviceId: com.evrinor.common.model.user.DeviceId,
    val name: kotlin.String,
    val deviceType: com.evrinor.common.model.crypto.DeviceType,
    val publicKey: com.evrinor.crypto.ppe.signatures.SignaturePublicKey,
    val userPublicKey: com.evrinor.crypto.ppe.signatures.SignaturePublicKey,
    @kotlinx.serialization.Serializable(with = DeviceIdentityChainDataModelMarkerSerializer::class)
    val deviceIdentityChain: com.evrinor.common.model.crypto.DeviceIdentityChain,
    val evriNorIdentityTicket: com.evrinor.common.model.crypto.EvriNorIdentityTicket
) : DataClassClone<com.evrinor.common.model.crypto.Device?> {
  /**
   * Always returns a non-null Device; the nullable return type comes from the DataClassClone type
   * argument.
   */
  public override fun toOriginal(): com.evrinor.common.model.crypto.Device? {
    val original = com.evrinor.common.model.crypto.Device(
      userId = userId,
      deviceId = deviceId,
      name = name,
      deviceType = deviceType,
      publicKey = publicKey,
      userPublicKey = userPublicKey,
      deviceIdentityChain = deviceIdentityChain,
      evriNorIdentityTicket = evriNorIdentityTicket
    )
    return original
  }

  /**
   * Implementing the creator on the companion lets callers build the copy through the class name
   * alone.
   */
  public companion object : DataClassCloneCreator<com.evrinor.common.model.crypto.Device?> {
    public override fun fromOriginal(original: com.evrinor.common.model.crypto.Device?):
        VersionedSerializationGeneratedDeviceNullable? {
      // A null Device maps to a null copy, so nullness survives the round trip.
      if(original == null) {
        return null
      }
      // Fields are copied by name, so a field added to Device must be added here and in
      // toOriginal.
      val clone = VersionedSerializationGeneratedDeviceNullable(
        userId = original.userId,
        deviceId = original.deviceId,
        name = original.name,
        deviceType = original.deviceType,
        publicKey = original.publicKey,
        userPublicKey = original.userPublicKey,
        deviceIdentityChain = original.deviceIdentityChain,
        evriNorIdentityTicket = original.evriNorIdentityTicket
      )
      return clone
    }
  }
}
