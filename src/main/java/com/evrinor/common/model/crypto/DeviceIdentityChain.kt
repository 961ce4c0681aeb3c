/*
 * Keeps a user's device identity chain: an ordered list of links, each signed with the user's
 * signature key and each holding a hash of the links before it. Adding a link returns a new chain
 * and leaves this one unchanged, so callers must keep the returned value. Validation and mapping
 * walk the links from the first. At each link they verify the signature with the user public key,
 * decode the link and recompute its expected hash, and they throw on a hash mismatch. The debug
 * dump reuses the mapping walk, so it only prints chains that pass those checks.
 */
package com.evrinor.common.model.crypto

import com.evrinor.common.model.user.DeviceId
import com.evrinor.common.model.user.EvriNorUserId
import com.evrinor.crypto.ppe.hash.CryptoHash
import com.evrinor.crypto.ppe.signatures.CryptoSignature
import com.evrinor.crypto.ppe.signatures.SignatureKeyPair
import com.evrinor.crypto.ppe.signatures.SignaturePublicKey
import com.evrinor.crypto.ppe.signatures.SignatureSecretKey
import com.evrinor.crypto.ppe.signatures.SignedData
import com.evrinor.crypto.ppe.utils.cryptoJson
import com.evrinor.generated.serialization.versioned.evrinor_common.DeviceIdentityChainDataModelMarkerSerializer
import com.evrinor.kotlin.crypto.generichash.crypto_generichash_blake2b_BYTES
import com.evrinor.kotlin.crypto.util.encodeToUByteArray
import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString

@Serializable(with = DeviceIdentityChainDataModelMarkerSerializer::class)
data class DeviceIdentityChain(
    val userId: EvriNorUserId,
    val chain: List<SignedData<DeviceIdentityLink>>
) : DeviceIdentityChainDataModelMarker {

    companion object {}

    /**
     * Appends an already signed link as it is; nothing is signed, hashed or verified here, so a
     * bad link only shows up when the chain is validated.
     */
    fun signAndAddLinkWithPlaceholderTicket(linkSignedByUser: SignedData<DeviceIdentityLink>): DeviceIdentityChain {
        val newChain = DeviceIdentityChain(userId, chain + linkSignedByUser)
        // The placeholder ticket is read but not attached to the chain
        EvriNorIdentityTicket.PLACEHOLDER_TICKER
        return newChain
    }

    /**
     * Signs the link's cryptoJson encoding with the user's secret key and appends the result.
     * Validation decodes that same JSON, so both sides must use the same format.
     */
    fun signAndAddLink(link: DeviceIdentityLink, userSigningKey: SignatureSecretKey): DeviceIdentityChain {
        // The cast only fixes the static type parameter; the signed payload is the link's JSON
        // string, which validation decodes back into a DeviceIdentityLink.
        @Suppress("UNCHECKED_CAST")
        val signedByUser =
            CryptoSignature.signString(
                cryptoJson.encodeToString(DeviceIdentityLink.serializer(), link),
                userSigningKey
            ) as SignedData<DeviceIdentityLink>
        val newChain = DeviceIdentityChain(userId, chain + signedByUser)
        return newChain
    }

    /**
     * previousLinksHash is the BLAKE2b hash of the JSON of every signed link already stored. The
     * validity window runs from DISTANT_PAST to DISTANT_FUTURE.
     */
    fun signAndAddLink(
        adderDeviceId: DeviceId,
        newDeviceId: DeviceId,
        newDevicePublicKey: SignaturePublicKey,
        userKeyPair: SignatureKeyPair
    ) = signAndAddLink(
        DeviceIdentityLink(
            userId,
            adderDeviceId,
            newDeviceId,
            newDevicePublicKey,
            userKeyPair.publicKey,
            CryptoHash.hashUByteArray(
                cryptoJson.encodeToString(chain).encodeToUByteArray(),
                crypto_generichash_blake2b_BYTES,
                null
            ),
            Instant.DISTANT_PAST,
            Instant.DISTANT_FUTURE
        ),
        userKeyPair.secretKey
    )

    /**
     * Returns every link decoded, in chain order, after the same checks as
     * validateAndReturnLastLink. An empty chain fails at get(0) with IndexOutOfBoundsException.
     */
    fun mapIntoDeviceIdentityLinkList(
        rootSigningKey: SignaturePublicKey,
        userPublicKey: SignaturePublicKey
    ): List<DeviceIdentityLink> {
        val linkList = mutableListOf<DeviceIdentityLink>()
        val firstLink = CryptoSignature.verifyAndReturnDataAsString(chain.get(0), userPublicKey).let {
            cryptoJson.decodeFromString(DeviceIdentityLink.serializer(), it)
        }
        // The first link has no predecessors, so its expected hash covers the JSON of userId
        // instead, tying the chain to this user.
        val firstLinkHash = CryptoHash.hashUByteArray(
            cryptoJson.encodeToString(userId).encodeToUByteArray(),
            crypto_generichash_blake2b_BYTES,
            null
        )
        if (firstLinkHash != firstLink.previousLinksHash) {
            throw RuntimeException("Hash failure")
        }
        var previous = firstLink
        linkList.add(firstLink)
        for (i in 1 until chain.size) {
            val link = CryptoSignature.verifyAndReturnDataAsString(chain[i], userPublicKey).let {
                cryptoJson.decodeFromString(DeviceIdentityLink.serializer(), it)
            }
            // dropLast(chain.size - i) keeps links 0 to i-1. For example, with four links and i =
            // 2 it drops two and hashes the signed forms of chain[0] and chain[1].
            val expectedHash = CryptoHash.hashUByteArray(
                cryptoJson.encodeToString(chain.dropLast(chain.size - i)).encodeToUByteArray(),
                crypto_generichash_blake2b_BYTES,
                null
            )
            if (expectedHash != link.previousLinksHash) {
                throw RuntimeException("Hash failure")
            }
            linkList.add(link)
            previous = link
        }
        return linkList
    }

    /**
     * Runs the full check and returns the last link; a single-link chain returns its first link.
     */
    fun validateAndReturnLastLink(
        rootSigningKey: SignaturePublicKey,
        userPublicKey: SignaturePublicKey,
        placeholderTicketAllowed: Boolean = false
    ): DeviceIdentityLink {
        val firstLink = CryptoSignature.verifyAndReturnDataAsString(chain[0], userPublicKey).let {
            cryptoJson.decodeFromString(DeviceIdentityLink.serializer(), it)
        }
        val firstLinkHash = CryptoHash.hashUByteArray(
            cryptoJson.encodeToString(userId).encodeToUByteArray(),
            crypto_generichash_blake2b_BYTES,
            null
        )
        // A mismatch throws RuntimeException and ends validation without any partial result.
        if (firstLinkHash != firstLink.previousLinksHash) {
            throw RuntimeException("Hash failure")
        }
        var previous = firstLink
        for (i in 1 until chain.size) {
            val link = CryptoSignature.verifyAndReturnDataAsString(chain[i], userPublicKey).let {
                cryptoJson.decodeFromString(DeviceIdentityLink.serializer(), it)
            }
            // Uses the same prefix hash as mapIntoDeviceIdentityLinkList; change both together or
            // the two methods will disagree on which chains are valid.
            val expectedHash = CryptoHash.hashUByteArray(
                cryptoJson.encodeToString(
                    chain.dropLast(
                        chain.size - i
                    )
                ).encodeToUByteArray(),
                crypto_generichash_blake2b_BYTES,
                null
            )
            if (expectedHash != link.previousLinksHash) {
                throw RuntimeException("Hash failure")
            }
            //TODO Validate ticket?
            previous = link
        }
        return previous
    }

    fun debugChainContentsString(
        rootSigningKey: SignaturePublicKey,
        userPublicKey: SignaturePublicKey,
        printServerChain: Boolean = false
    ): String {
        // The decoded list shadows the chain property inside this block, so the loop prints
        // verified link fields. Any verification failure propagates instead of producing output.
        return StringBuilder().apply {
            val chain = mapIntoDeviceIdentityLinkList(rootSigningKey, userPublicKey)
            appendLine("******************* Identity chain ($userId start ******************")
            chain.forEachIndexed { index, link ->
                appendLine("Link position $index")
                appendLine("userId: ${link.userId}")
                appendLine("signerId: ${link.signerId}")
                appendLine("deviceId: ${link.deviceId}")
                appendLine("devicePublicKey: ${link.devicePublicKey}")
                appendLine("userSignaturePublicKey: ${link.userSignaturePublicKey}")
                appendLine("previousLinksHash: ${link.previousLinksHash}")
                appendLine("validFrom: ${link.validFrom}")
                appendLine("validUntil: ${link.validUntil}")
            }
            appendLine("******************* Identity chain ($userId end ******************")
        }.toString()
    }
}
