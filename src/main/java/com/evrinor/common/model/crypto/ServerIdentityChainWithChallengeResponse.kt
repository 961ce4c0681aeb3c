package com.evrinor.common.model.crypto

import com.evrinor.common.model.general.Transmittable
import com.evrinor.crypto.ppe.random.GenericNonce
import com.evrinor.crypto.ppe.signatures.SignedData
import kotlinx.serialization.Serializable

/**
 * Server response to user nonce challenge
 */
@Serializable
data class ServerIdentityChainWithChallengeResponse(val serverIdentityChain: ServerIdentityChainWithPermissions, val signedNonce: SignedData<GenericNonce>): Transmittable
