package com.evrinor.common.model.crypto

import com.evrinor.common.model.general.Transmittable
import com.evrinor.crypto.ppe.signatures.CryptoSignature
import com.evrinor.crypto.ppe.signatures.SignatureKeyPair
import com.evrinor.crypto.ppe.signatures.SignaturePublicKey
import com.evrinor.crypto.ppe.signatures.SignatureSecretKey
import com.evrinor.crypto.ppe.signatures.SignedData
import com.evrinor.crypto.ppe.signatures.verify

import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable

/**
 * Chain of signed service links, each binding a public key to a set of organizational permissions.
 */
@Serializable
data class ServerIdentityChainWithPermissions(val chain: List<SignedData<ServiceChainLinkWithPermission>>): IdentityChain<ServiceChainLinkWithPermission>, Transmittable {

    companion object {
        fun generateRootChainNode(rootSigningKeyPair: SignatureKeyPair,
                                  rootIdentifier: String,
                                  validFrom: Instant = Clock.System.now(),
                                  validUntil: Instant = validFrom.plus(3650.toDuration(DurationUnit.DAYS))): ServerIdentityChainWithPermissions {
            val publicKeyWithPermissions = ServiceChainLinkWithPermission(rootIdentifier,
                    rootIdentifier, rootSigningKeyPair.publicKey, setOf(OrganizationalPermissions.ROOT),
                    validFrom, validUntil)
            val signedPublicKeyWithPermissions = CryptoSignature.sign(publicKeyWithPermissions, rootSigningKeyPair.secretKey)
            return ServerIdentityChainWithPermissions(listOf(signedPublicKeyWithPermissions))
        }

        /**
         * Attaches a new link to the chain with permissions and specified validity
         */
        fun attachServerIdentityLink(identifier: String, signer: String, publicKeyToSign: SignaturePublicKey, signerSecretKey: SignatureSecretKey,
                                     permissions: Set<OrganizationalPermissions>, validityStart: Instant = Clock.System.now(), validityDuration: Duration,
                                     chain: ServerIdentityChainWithPermissions): ServerIdentityChainWithPermissions {
            val publicKeyWithPermissions = ServiceChainLinkWithPermission(identifier,
                    signer, publicKeyToSign, permissions,
                    validityStart, validityStart.plus(validityDuration))
            // signerSecretKey must match the public key of the chain's last link for
            // toString(rootKey) to verify the new link.
            return chain.signAndAddLink(publicKeyWithPermissions, signerSecretKey)
        }
    }



    override fun signAndAddLink(link: ServiceChainLinkWithPermission, signingKey: SignatureSecretKey): ServerIdentityChainWithPermissions {
        val signed = CryptoSignature.sign(link, signingKey)
        // Returns a new chain and leaves this one unchanged.
        return ServerIdentityChainWithPermissions(this.chain + signed)
    }



    // Verifies the links starting from the root key, each link with the key of the previous one,
    // and concatenates the verified links
    fun toString(rootKey: SignaturePublicKey): String {
        var accumulator = ""
        var currentPublicKey: SignaturePublicKey
        // Throws NoSuchElementException on an empty chain. The root link must be signed by
        // rootKey.
        var verified: ServiceChainLinkWithPermission = chain.first().verify(rootKey)
        currentPublicKey = verified.publicKey
        // The loop starts again at the root, so the root is checked a second time with its own
        // key. This passes because generateRootChainNode signs the root with the key it contains.
        // Each later link must be signed by the secret key of the link before it, or verify fails.
        chain.forEach {
            verified = it.verify(currentPublicKey)
            currentPublicKey = verified.publicKey
            // Links are joined with no separator.
            accumulator += verified
        }
        return accumulator
    }

    override fun toString(): String {
        var accumulator = ""
        chain.forEach {
            // Every entry gets a leading ", ", so the output starts with ", ". An empty chain
            // gives "".
            accumulator += ", $it"
        }
        return accumulator
    }
}
