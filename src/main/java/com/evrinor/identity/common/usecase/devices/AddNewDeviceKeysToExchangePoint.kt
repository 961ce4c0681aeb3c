/*
 * Bundles a new device's name, type, signature public key and signed encryption public key into
 * one serializable message for an exchange point.
 */
package com.evrinor.identity.common.usecase.devices

import com.evrinor.common.model.crypto.DeviceType
import com.evrinor.crypto.ppe.aead.AsymmetricAuthenticatedEncryptionPublicKey
import com.evrinor.crypto.ppe.signatures.SignaturePublicKey
import com.evrinor.crypto.ppe.signatures.SignedData
import kotlinx.serialization.Serializable

/**
 * kotlinx.serialization generates the serializer for this class, so every field type, including
 * SignedData, must be serializable.
 */
@Serializable
data class AddNewDeviceKeysToExchangePoint(
    val newDeviceName: String,
    val newDeviceType: DeviceType,
    val newDeviceSignaturePublicKey: SignaturePublicKey,
    val newDeviceEncryptionPublicKey: SignedData<AsymmetricAuthenticatedEncryptionPublicKey>
)
