package com.evrinor.common.model.crypto

import com.evrinor.crypto.ppe.signatures.SignatureSecretKey

/**
 * Chain of identity claims, extended by signing and adding a new link.
 */
interface IdentityChain<ClaimType: IdentityClaim> {
    /**
     * Returns a chain that holds the signed link; callers should use the returned chain.
     */
    fun signAndAddLink(link: ClaimType, signingKey: SignatureSecretKey): IdentityChain<ClaimType>
}
