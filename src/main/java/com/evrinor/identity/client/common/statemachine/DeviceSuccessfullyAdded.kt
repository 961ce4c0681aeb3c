/*
 * Serializable IdentityAddingNewDeviceAction that reports an added device by operationId, with the
 * device's signature public key and its temporary authenticated-encryption public key.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.model.crypto.Device
import com.evrinor.crypto.ppe.aead.AsymmetricAuthenticatedEncryptionPublicKey
import com.evrinor.crypto.ppe.signatures.SignaturePublicKey
import com.evrinor.generated.serialization.versioned.evrinor_common.DeviceDataModelMarkerSerializer
import kotlinx.serialization.Serializable

/**
 * Kotlinx serialization encodes newDevice through DeviceDataModelMarkerSerializer, not through any
 * default serializer for Device.
 */
@Serializable
data class DeviceSuccessfullyAdded(
    val operationId: UInt,
    @Serializable(with = DeviceDataModelMarkerSerializer::class)
    val newDevice: Device,
    val newDeviceSignaturePublicKey: SignaturePublicKey,
    val newDeviceTemporaryEncryptionKey: AsymmetricAuthenticatedEncryptionPublicKey,
): IdentityAddingNewDeviceAction()
