/*
 * Challenge data: request id, signed ULong nonce, issue time and solve-by deadline.
 */
package com.evrinor.common.usecase.identity

import com.evrinor.crypto.ppe.signatures.SignedData
import kotlinx.datetime.Instant

data class NonceSigningChallenge(
    val requestId: ULong,
    val nonce: SignedData<ULong>,
    val issuedAt: Instant,
    val mustBeSolvedBy: Instant
)
