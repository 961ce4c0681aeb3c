/*
 * Serializable action in the adding-new-device state machine, naming the device to add and
 * carrying its public keys.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.model.crypto.DeviceType
import com.evrinor.crypto.ppe.aead.AsymmetricAuthenticatedEncryptionPublicKey
import com.evrinor.crypto.ppe.signatures.SignaturePublicKey
import kotlinx.serialization.Serializable

/**
 * The temporary encryption key is a separate field from the signature key that identifies the new
 * device.
 */
@Serializable
data class RequestAddNewDevice(
    val newDeviceName: String,
    val newDeviceType: DeviceType,
    val newDevicePublicKey: SignaturePublicKey,
    val deviceTemporaryEncryptionKey: AsymmetricAuthenticatedEncryptionPublicKey
): IdentityAddingNewDeviceAction()
