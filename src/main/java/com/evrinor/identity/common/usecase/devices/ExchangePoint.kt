package com.evrinor.identity.common.usecase.devices

import com.evrinor.common.model.crypto.DeviceType
import com.evrinor.common.model.general.Transmittable
import com.evrinor.crypto.ppe.aead.AsymmetricAuthenticatedEncryptedData
import com.evrinor.crypto.ppe.aead.AsymmetricAuthenticatedEncryptionPublicKey
import com.evrinor.crypto.ppe.signatures.SignaturePublicKey
import com.evrinor.crypto.ppe.signatures.SignedData
import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable

/**
 * Serializable record where only the creation time and the adder's two keys are required; every
 * new-device field and the onboarding package default to null, and cancelled to false, so an
 * instance can be built from the adder side alone and filled in later via the data class copy().
 * Encryption keys arrive wrapped in SignedData, while signature keys are plain.
 */
@Serializable
data class ExchangePoint(
    val creationTime: Instant,
    val adderSignaturePublicKey: SignaturePublicKey,
    val adderEncryptionPublicKey: SignedData<AsymmetricAuthenticatedEncryptionPublicKey>,
    val newDeviceSignaturePublicKey: SignaturePublicKey? = null,
    val newDeviceEncryptionPublicKey: SignedData<AsymmetricAuthenticatedEncryptionPublicKey>? = null,
    val newDeviceName: String? = null,
    val newDeviceType: DeviceType? = null,
    val onboardingPackage: AsymmetricAuthenticatedEncryptedData? = null,
    val cancelled: Boolean = false
): Transmittable
