/*
 * Serializable identity claim binding owner and signer names to a signature public key,
 * organizational permissions and a validity window.
 */
package com.evrinor.common.model.crypto

import com.evrinor.crypto.ppe.signatures.SignaturePublicKey
import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable

@Serializable
data class ServiceChainLinkWithPermission(
    val owner: String,
    val signer: String,
    override val publicKey: SignaturePublicKey,
    val permissions: Set<OrganizationalPermissions>,
    val validFrom: Instant,
    val validUntil: Instant
) : IdentityClaim {
    init {
        // Equal instants also throw, so construction needs validFrom strictly before validUntil.
        if (validFrom >= validUntil ) {
            throw RuntimeException("Invalid validity. From $validFrom to $validUntil")
        }
    }
}
