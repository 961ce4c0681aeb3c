/*
 * Answer to a challenge: its requestId and signed ULong nonce.
 */
package com.evrinor.common.usecase.identity

import com.evrinor.crypto.ppe.signatures.SignedData

data class SolvedNonceSigningChallenge(
    val requestId: ULong,
    val signedNonce: SignedData<ULong>
)
