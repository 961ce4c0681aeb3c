/*
 * Bundles a signed user creation request with a signature public key in one serializable value.
 */
package com.evrinor.memento.common.usecase.user

import com.evrinor.crypto.ppe.signatures.SignaturePublicKey
import com.evrinor.crypto.ppe.signatures.SignedData
import kotlinx.serialization.Serializable

/**
 * Nothing in this class checks the signature against the key.
 */
@Serializable
data class MementoUserCreationRequestWithPublicKey(
    val publicKey: SignaturePublicKey,
    val signedRequest: SignedData<MementoUserCreationRequest>,
)
