/*
 * A serializable action that carries the new device, its signature public key and its
 * authenticated-encryption public key as one IdentityAddingNewDeviceAction.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.model.crypto.Device
import com.evrinor.crypto.ppe.aead.AsymmetricAuthenticatedEncryptionPublicKey
import com.evrinor.crypto.ppe.signatures.SignaturePublicKey
import com.evrinor.generated.serialization.versioned.evrinor_common.DeviceDataModelMarkerSerializer
import kotlinx.serialization.Serializable

@Serializable
data class AdderSideNewDevicePrepared(
    @Serializable(with = DeviceDataModelMarkerSerializer::class)
    val newDevice: Device,
    val newDeviceSignaturePublicKey: SignaturePublicKey,
    val newDeviceTemporaryEncryptionPublicKey: AsymmetricAuthenticatedEncryptionPublicKey
): IdentityAddingNewDeviceAction()
