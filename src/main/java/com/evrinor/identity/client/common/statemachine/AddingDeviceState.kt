/*
 * Holds one immutable snapshot of adding a device: whether this is the new device, the
 * exchange-point code and step, any failure, the new device's signature and temporary encryption
 * key pairs, an operations counter and a running checker job.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.crypto.ppe.aead.AsymmetricAuthenticatedEncryptionPublicKey
import com.evrinor.crypto.ppe.signatures.SignaturePublicKey
import com.evrinor.utils.serialization.UByteArraySerializer
import kotlin.UByteArray
import kotlin.UInt
import kotlinx.coroutines.Job
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
data class AddingDeviceState(
    val isNewDevice: Boolean,
    val exchangePointCode: String? = null,
    val currentStep: ExchangePointStep = ExchangePointStep.EMPTY,
    val failure: AddingDeviceFailure? = null,
    val newDeviceSignaturePublicKey: SignaturePublicKey? = null,
    @Serializable(with = UByteArraySerializer::class)
    val newDeviceSignatureSecretKey: UByteArray? = null,
    val newDeviceTemporaryEncryptionPublicKey: AsymmetricAuthenticatedEncryptionPublicKey? = null,
    @Serializable(with = UByteArraySerializer::class)
    val newDeviceTemporaryEncryptionSecretKey: UByteArray? = null,
    val operationsId: UInt = 0u,
    @Transient val checkerJob: Job? = null
)
