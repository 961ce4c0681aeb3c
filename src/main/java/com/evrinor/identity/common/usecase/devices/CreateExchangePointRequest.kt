/*
 * Serializable request pairing the adder's signature public key with its encryption public key,
 * which travels wrapped in SignedData.
 */
package com.evrinor.identity.common.usecase.devices

import com.evrinor.crypto.ppe.aead.AsymmetricAuthenticatedEncryptionPublicKey
import com.evrinor.crypto.ppe.signatures.SignaturePublicKey
import com.evrinor.crypto.ppe.signatures.SignedData
import kotlinx.serialization.Serializable

/**
 * Both keys are required constructor fields, so neither can be omitted.
 */
@Serializable
data class CreateExchangePointRequest(
    val adderPublicKey: SignaturePublicKey,
    val adderEncryptionPublicKey: SignedData<AsymmetricAuthenticatedEncryptionPublicKey>
)
