/*
 * Builds, prints and validates chains of signed links, where each link carries an owner, a signer,
 * a public key, a permission set and a validity window. The first link is checked against a root
 * key supplied by the caller, and each later link is checked against the public key in the link
 * before it. Chains are immutable: the companion makes a one-link root chain, and each attach
 * returns a new, longer chain. The three validators walk the same path: verify the first link,
 * require ROOT or SUB_ROOT on it, match its key to the root key, then verify each later link's
 * signature, permissions and window nesting. validateChain gathers failures into a Boolean,
 * validateAndGetLastLink throws and returns the last link, and chainDisplayString renders each
 * link as text.
 */
package com.evrinor.common.model.crypto

import com.evrinor.common.model.crypto.OrganizationalPermissions.ROOT
import com.evrinor.common.model.crypto.OrganizationalPermissions.SUB_ROOT
import com.evrinor.common.model.general.Transmittable
import com.evrinor.crypto.ppe.signatures.CRYPTO_SIGNATURE_PUBLIC_KEY_SIZE
import com.evrinor.crypto.ppe.signatures.CryptoSignature
import com.evrinor.crypto.ppe.signatures.SignatureKeyPair
import com.evrinor.crypto.ppe.signatures.SignaturePublicKey
import com.evrinor.crypto.ppe.signatures.SignatureSecretKey
import com.evrinor.crypto.ppe.signatures.SignedData
import com.evrinor.crypto.ppe.signatures.verify
import com.evrinor.crypto.ppe.utils.cryptoJson
import com.evrinor.utils.logging.Logger
import com.evrinor.utils.logging.LoggerFactory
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
        /**
         * Builds a one-link, self-signed chain: owner and signer are both rootIdentifier, the key
         * is the pair's own public key, the only permission is ROOT, and validity defaults to 3650
         * days from validFrom. The validators accept it only when given that same public key as
         * the root.
         */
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
            // The window ends at validityStart plus validityDuration; for example,
            // DEFAULT_SERVER_PERMISSION_VALIDITY gives sixty days. To pass validation, this window
            // must lie inside the window of the link whose key signs it.
            val publicKeyWithPermissions = ServiceChainLinkWithPermission(identifier,
                    signer, publicKeyToSign, permissions,
                    validityStart, validityStart.plus(validityDuration))
            // signerSecretKey must pair with the public key in the chain's current last link,
            // since the validators check link i with link i-1's key.
            return chain.signAndAddLink(publicKeyWithPermissions, signerSecretKey)
        }
    }



    override fun signAndAddLink(link: ServiceChainLinkWithPermission, signingKey: SignatureSecretKey): ServerIdentityChainWithPermissions {
        val signed = CryptoSignature.sign(link, signingKey)
        // List plus builds a new list, so the receiver is left as it was and callers must keep the
        // returned chain.
        return ServerIdentityChainWithPermissions(this.chain + signed)
    }



    // Verifies the links starting from the root key, each link with the key of the previous one,
    // and concatenates the verified links
    fun toString(rootKey: SignaturePublicKey): String {
        var accumulator = ""
        var currentPublicKey: SignaturePublicKey
        // first() throws NoSuchElementException on an empty chain.
        var verified: ServiceChainLinkWithPermission = chain.first().verify(rootKey)
        currentPublicKey = verified.publicKey
        // The loop starts again at the first link, checking it this time against the key it
        // carries, which for a self-signed root is the root key itself.
        chain.forEach {
            verified = it.verify(currentPublicKey)
            currentPublicKey = verified.publicKey
            // Each verified link's own string form is appended with no separator between links.
            accumulator += verified
        }
        return accumulator
    }

    override fun toString(): String {
        var accumulator = ""
        chain.forEach {
            // Each link is prefixed with a comma and a space, so a non-empty result starts with ",
            // " and an empty chain gives "".
            accumulator += ", $it"
        }
        return accumulator
    }
}

/**
 * Sixty-day span, of the Duration type that attachServerIdentityLink's validityDuration takes.
 */
internal val DEFAULT_SERVER_PERMISSION_VALIDITY = 60.toDuration(DurationUnit.DAYS)

/**
 * Used only for debug output, and only while debugChainValidation is true.
 */
internal val chainLogger = LoggerFactory.createLogger("IdentityChain")

/**
 * Returns true only if every check passes. A failed check is recorded in isValid and the walk goes
 * on, so bad links do not make this throw. The catch blocks absorb errors from verifying,
 * decoding, permissions and an empty chain, and logger hears only about a failure on the first
 * link.
 */
public fun ServerIdentityChainWithPermissions.Companion.validateChain(signatureChain: ServerIdentityChainWithPermissions, rootSigningKey: SignaturePublicKey, clock: Clock = Clock.System, logger: Logger? = null): Boolean {
    var isValid = true
    val currentTime = clock.now()
    val rootLink: ServiceChainLinkWithPermission = try {
        // The first link must verify under rootSigningKey and hold ROOT or SUB_ROOT; otherwise the
        // thrown exception is caught below.
        signatureChain.chain[0].let {
            val stringData = CryptoSignature.verifyAndReturnDataAsString(it as SignedData, rootSigningKey)
            cryptoJson.decodeFromString(ServiceChainLinkWithPermission.serializer(), stringData).let {
                if (it.permissions.contains(ROOT) || it.permissions.contains((SUB_ROOT))) {
                    it
                } else {
                    throw InvalidServerKeyPermission()
                }
            }
        }
    } catch (validationException: Exception) {
        logger?.error("Server identity chain validation failed", validationException)
        // The catch does not clear isValid. INVALID_LINK's window ends one second after
        // Instant.DISTANT_PAST, so it fails the time check against a present-day clock and cannot
        // contain any later link's window. The result therefore still comes out false.
        INVALID_LINK
    }
    // Besides being signed by rootSigningKey, the first link must carry that same key. The bytes
    // are compared with contentEquals because arrays have no value equality.
    if (!rootLink.publicKey.data.contentEquals(rootSigningKey.data)) {
        isValid = false
    }

    var previousLink = rootLink
    for (i in 1 until signatureChain.chain.size) {
        val currentLink = try {
            signatureChain.chain[i].let {
                val stringData =
                    CryptoSignature.verifyAndReturnDataAsString(it as SignedData, previousLink.publicKey)
                cryptoJson.decodeFromString(ServiceChainLinkWithPermission.serializer(), stringData)
            }
        } catch (verificationException: Exception) {
            isValid = false
            INVALID_LINK
        }
        // checkPermission must accept the current link's permissions given those of the previous
        // link.
        val permittedLink = if (OrganizationalPermissions.checkPermission(previousLink.permissions, currentLink.permissions)) {
            currentLink
        } else {
            isValid = false
            INVALID_LINK
        }
        // Windows must nest. For example, if the previous link runs from day 0 to day 3650, a link
        // from day 10 to day 70 passes, but one from day 10 to day 4000 fails.
        previousLink = if (previousLink.validFrom <= permittedLink.validFrom && previousLink.validUntil >= permittedLink.validUntil) {
            currentLink
        } else {
            isValid = false
            INVALID_LINK
        }
    }

    // Only the last link is compared with the clock. Nesting already puts its window inside every
    // earlier window, so this one check covers the whole chain.
    if (currentTime >= previousLink.validFrom && currentTime <= previousLink.validUntil) {
        //Ok
    } else {
        isValid = false
        previousLink = INVALID_LINK
    }
    return isValid
}

// Placeholder link that stands in for links which failed verification
@PublishedApi
internal val INVALID_LINK = ServiceChainLinkWithPermission(
    "INVALID",
    "INVALID",
    SignaturePublicKey(
        UByteArray(CRYPTO_SIGNATURE_PUBLIC_KEY_SIZE) { it.toUByte() }
    ),
    emptySet(),
    Instant.DISTANT_PAST,
    Instant.DISTANT_PAST + 1.toDuration(DurationUnit.SECONDS)
)

/**
 * Returns the last link on success. Bad signatures, failed decoding and missing permissions throw
 * at once. A key mismatch or broken nesting is held in isValid until the end, so the walk
 * continues.
 */
fun ServerIdentityChainWithPermissions.validateAndGetLastLink(rootSigningKey: SignaturePublicKey, clock: Clock = Clock.System): ServiceChainLinkWithPermission {
    var isValid = true
    val currentTime = clock.now()
    // An empty chain throws IndexOutOfBoundsException here. A first link without ROOT or SUB_ROOT
    // throws InvalidServerKeyPermission.
    val rootLink: ServiceChainLinkWithPermission = chain[0].let {
        val stringData = CryptoSignature.verifyAndReturnDataAsString(it as SignedData, rootSigningKey)
        cryptoJson.decodeFromString(ServiceChainLinkWithPermission.serializer(), stringData).let {
            if (it.permissions.contains(ROOT) || it.permissions.contains((SUB_ROOT))) {
                it
            } else {
                throw InvalidServerKeyPermission()
            }
        }
    }
    if (!rootLink.publicKey.data.contentEquals(rootSigningKey.data)) {
        isValid = false
    }

    var previousLink = rootLink
    var previousLinkPermission = previousLink.permissions
    for (i in 1 until chain.size) {

        val currentLink = chain[i].let {
            val stringData =
                CryptoSignature.verifyAndReturnDataAsString(it as SignedData, previousLink.publicKey)
            cryptoJson.decodeFromString(ServiceChainLinkWithPermission.serializer(), stringData)
        }
        if (debugChainValidation) {
            chainLogger.debug(previousLinkPermission.joinToString())
            chainLogger.debug(currentLink.permissions.joinToString())
        }
        // Unlike validateChain, a permission failure here stops the walk at once.
        OrganizationalPermissions.checkPermission(previousLinkPermission, currentLink.permissions).let {
            if (it) {
                //go on
            } else {
                throw InvalidServerKeyPermission()
            }
        }
        // Broken nesting only marks the chain invalid. The two links are logged for debugging, and
        // the next link is still checked against this one's key.
        if (previousLink.validFrom > currentLink.validFrom || previousLink.validUntil < currentLink.validUntil) {
            if (debugChainValidation) {
                chainLogger.debug("Previous: $previousLink")
                chainLogger.debug("Current: $currentLink")
            }
            isValid = false
        }
        previousLink = currentLink
        previousLinkPermission = previousLink.permissions
    }

    if (currentTime >= previousLink.validFrom && currentTime <= previousLink.validUntil) {
        //Ok
    } else {
        isValid = false
        previousLink = INVALID_LINK
    }
    // Throws InvalidServerIdentityChain for a root key mismatch, broken nesting, or a clock
    // reading outside the last window. For a one-link chain, the returned link is the root link.
    if (isValid) {
        return previousLink
    } else {
        throw InvalidServerIdentityChain()
    }
}



/**
 * Validates against the system clock, so every exception from validateAndGetLastLink passes
 * through here.
 */
fun ServerIdentityChainWithPermissions.validateAndGetLastPublicKey(rootSigningKey: SignaturePublicKey): SignaturePublicKey {
    return validateAndGetLastLink(rootSigningKey).publicKey
}


/**
 * Verifies signatures, the first link's ROOT or SUB_ROOT, and each checkPermission step, but
 * checks neither the nesting of windows nor the clock. It returns one block of lines per link, and
 * the root's block is headed ROOT.
 */
fun ServerIdentityChainWithPermissions.chainDisplayString(rootSigningKey: SignaturePublicKey): String {
    val displayString = StringBuilder()
    var isValid = true
    val rootLink: ServiceChainLinkWithPermission = chain[0].let {
        val stringData = CryptoSignature.verifyAndReturnDataAsString(it as SignedData, rootSigningKey)
        cryptoJson.decodeFromString(ServiceChainLinkWithPermission.serializer(), stringData).let {
            if (it.permissions.contains(ROOT) || it.permissions.contains((SUB_ROOT))) {
                it
            } else {
                throw InvalidServerKeyPermission()
            }
        }
    }
    displayString.appendLine("-------ROOT--------")
    displayString.appendLine("Owner ${rootLink.owner}")
    displayString.appendLine("Signer ${rootLink.signer}")
    displayString.appendLine("Permissions ${rootLink.permissions}")
    displayString.appendLine("Validity from ${rootLink.validFrom}")
    displayString.appendLine("Validity until ${rootLink.validUntil}")

    // This byte comparison is the only check here that fails at the end rather than throwing right
    // away.
    if (!rootLink.publicKey.data.contentEquals(rootSigningKey.data)) {
        isValid = false
    }

    var previousLink = rootLink
    var previousLinkPermission = previousLink.permissions
    for (i in 1 until chain.size) {

        val currentLink = chain[i].let {
            val stringData =
                CryptoSignature.verifyAndReturnDataAsString(it as SignedData, previousLink.publicKey)
            cryptoJson.decodeFromString(ServiceChainLinkWithPermission.serializer(), stringData)
        }
        if (debugChainValidation) {
            chainLogger.debug(previousLinkPermission.joinToString())
            chainLogger.debug(currentLink.permissions.joinToString())
        }
        OrganizationalPermissions.checkPermission(previousLinkPermission, currentLink.permissions).let {
            if (it) {
                //go on
            } else {
                throw InvalidServerKeyPermission()
            }
        }

        displayString.appendLine("---------------------")
        displayString.appendLine("Owner ${currentLink.owner}")
        displayString.appendLine("Signer ${currentLink.signer}")
        displayString.appendLine("Permissions ${currentLink.permissions}")
        displayString.appendLine("Validity from ${currentLink.validFrom}")
        displayString.appendLine("Validity until ${currentLink.validUntil}")

        previousLink = currentLink
        previousLinkPermission = previousLink.permissions
    }
    // A root key mismatch throws InvalidServerIdentityChain instead of returning the text.
    if (isValid) {
        return displayString.toString()
    } else {
        displayString.appendLine("Validation failed!")
        throw InvalidServerIdentityChain()
    }
}

/**
 * The setter is private to this file, so other code can read the flag but not change it. When
 * true, validateAndGetLastLink and chainDisplayString log each pair of permission sets, and
 * validateAndGetLastLink also logs links whose windows do not nest.
 */
var debugChainValidation = false
    private set
