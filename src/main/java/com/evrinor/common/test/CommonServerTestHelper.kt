/*
 * Builds a fixed set of test identities whose signature chains lead back to one root key set: the
 * root signs a deployer link with DEPLOY_SERVER, the deployer signs a server link with
 * SIGN_USER_PUBLIC_KEY, and each device carries a user-signed link plus a ticket signed by that
 * server. Most key sets are derived from names, so every run produces the same keys, while the
 * builders take flags that produce expired, foreign-rooted or wrongly signed variants. Top-level
 * values are initialized in file order, so commonTestDeployerKeySet must stay above
 * commonTestIdentityServerKeySet, and both must stay above the device values that use them; only
 * the two root values are lazy. A Kodein module extension binds a server key set and the root
 * public key for tests that need them injected.
 */
package com.evrinor.common.test

import com.evrinor.common.model.crypto.DeployerKeySet
import com.evrinor.common.model.crypto.Device
import com.evrinor.common.model.crypto.DeviceIdentityChain
import com.evrinor.common.model.crypto.DeviceIdentityLink
import com.evrinor.common.model.crypto.DeviceType
import com.evrinor.common.model.crypto.EvriNorIdentityTicket
import com.evrinor.common.model.crypto.OrganizationalPermissions
import com.evrinor.common.model.crypto.ServerIdentityChainWithPermissions
import com.evrinor.common.model.crypto.ServerKeySet
import com.evrinor.common.model.crypto.ServiceChainLinkWithPermission
import com.evrinor.common.model.crypto.TicketValidityAndChain
import com.evrinor.common.model.crypto.UniversalKeySet
import com.evrinor.common.model.crypto.generateStorageKeyFromUniversalKeySet
import com.evrinor.common.model.crypto.validateAndGetLastLink
import com.evrinor.common.model.user.DeviceId
import com.evrinor.common.model.user.EvriNorUserId
import com.evrinor.crypto.ppe.aead.SymmetricAuthenticatedEncryption
import com.evrinor.crypto.ppe.hash.CryptoHash
import com.evrinor.crypto.ppe.kdf.KdfKey
import com.evrinor.crypto.ppe.kdf.KeyDerivation
import com.evrinor.crypto.ppe.signatures.CryptoSignature
import com.evrinor.crypto.ppe.signatures.SignatureKeyPair
import com.evrinor.crypto.ppe.signatures.SignaturePublicKey
import com.evrinor.kotlin.crypto.generichash.crypto_generichash_blake2b_BYTES
import kotlin.time.Duration.Companion.days
import kotlin.time.Duration.Companion.minutes
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.serialization.json.Json
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.singleton

// Derived from its name, so the program (getRootSignaturePublicKey in TEST) and the stand-in servers
// share the same root.
val testRootUniversalKeySet by lazy { testKeySetFromName("RootKeySetForTests") }
/**
 * Lazy root node of the shared chain, made from the root key pair; every deployer built with
 * default flags extends this node.
 */
val testRootChainNode by lazy {
    ServerIdentityChainWithPermissions.generateRootChainNode(
        testRootUniversalKeySet.signatureKeyPair,
        "ServerTestKeyRootChain"
    )
}

/**
 * Not lazy, so it forces the root key set at file initialization; every deployer and server key
 * set built here shares this storage key.
 */
val testStorageKey = generateStorageKeyFromUniversalKeySet(testRootUniversalKeySet)

/**
 * Uses a new key pair on each call, so the resulting root never matches testRootChainNode.
 */
fun randomRootChainNode(): ServerIdentityChainWithPermissions =
    ServerIdentityChainWithPermissions.generateRootChainNode(
        CryptoSignature.generateKeyPair(),
        "ServerTestKeyRoot"
    )

/**
 * With all flags false the result is a deployer signed by the shared root; each flag breaks one
 * property so tests can check that validation rejects it.
 */
fun testDeployerKeySet(
    deployerName: String,
    makeExpired: Boolean = false,
    useRandomRootNode: Boolean = false,
    useInvalidSigner: Boolean = false
): DeployerKeySet {
    val deployerUniversalKeySetSet = testKeySetFromName(deployerName)
    val chainNodeToUse = if (!useRandomRootNode) {
        testRootChainNode
    } else {
        randomRootChainNode()
    }
    val now = Clock.System.now()
    // Default window runs from now to now + 356 days; with makeExpired it runs from two days ago
    // to one day ago, so it is already over when created.
    val validFrom = if (!makeExpired) {
        now
    } else {
        now - 2.days
    }
    val validTo = if (!makeExpired) {
        now + 356.days
    } else {
        now - 1.days
    }

    val deployerLink = ServiceChainLinkWithPermission(
        owner = deployerUniversalKeySetSet.identifier,
        signer = testRootUniversalKeySet.identifier,
        publicKey = deployerUniversalKeySetSet.signatureKeyPair.publicKey,
        permissions = setOf(OrganizationalPermissions.DEPLOY_SERVER),
        validFrom = validFrom,
        validUntil = validTo
    )

    // With useInvalidSigner a random key set signs the link, while the link's signer field still
    // names the root key set, so the signature does not match the claimed signer.
    val keySetToUseForSigning = if (!useInvalidSigner) {
        testRootUniversalKeySet
    } else {
        UniversalKeySet.createFromKdfKey(KeyDerivation.keygen(), "Random")
    }

    val signedDeployerChain =
        chainNodeToUse.signAndAddLink(deployerLink, keySetToUseForSigning.signatureKeyPair.secretKey)
    // The deployer key set bundles its own key set, the shared storage key and the chain that ends
    // with its link.
    val deployerKeySet =
        DeployerKeySet.createFromUniversalKeyAndChain(deployerUniversalKeySetSet, testStorageKey, signedDeployerChain)
    return deployerKeySet
}

/**
 * Built at initialization with every flag false; all server key sets from testServerKeySet hang
 * under this deployer.
 */
val commonTestDeployerKeySet = testDeployerKeySet("testDeployerKeySet")

/**
 * Extends the common deployer's chain with a server link valid for 60 days from now, giving root,
 * deployer and server in that order.
 */
fun testServerKeySet(serverName: String): ServerKeySet {
    val now = Clock.System.now()

    // Deterministic key set derived from the server name
    val seedFromName = CryptoHash.hash(serverName, 32)
    // The 32-byte hash of the name is the KDF seed, so one name always yields the same key set and
    // different names yield different ones.
    val serverKdf = KdfKey(seedFromName.data)
    val serverUniversalKeySet =
        UniversalKeySet.createFromKdfKey(serverKdf, "Server keyset $serverName")

    val serverDeploymentSignedLink = ServiceChainLinkWithPermission(
        owner = serverUniversalKeySet.identifier,
        signer = commonTestDeployerKeySet.universalKeySet.identifier,
        publicKey = serverUniversalKeySet.signatureKeyPair.publicKey,
        permissions = setOf(OrganizationalPermissions.SIGN_USER_PUBLIC_KEY),
        validFrom = now,
        validUntil = now + 60.days
    )

    val signedServerIdentityChain = commonTestDeployerKeySet.identityChain.signAndAddLink(
        link = serverDeploymentSignedLink,
        signingKey = commonTestDeployerKeySet.universalKeySet.signatureKeyPair.secretKey
    )

    val serverKeySet = ServerKeySet.createFromUniversalKeyAndChain(
        serverUniversalKeySet,
        testStorageKey,
        signedServerIdentityChain
    )
    return serverKeySet
}

val commonTestIdentityServerKeySet = testServerKeySet("CommonTestIdentityServer")

val commonTestUserUniversalKeySet = testKeySetFromName("TestUserKeySet")
/**
 * For example, 1000U yields the 35-character prefix followed by "0000001000".
 */
val commonTestUserUserId = testUserId(1000U)
val commonTestUserUserId2 = testUserId(1001U)
val commonTestDeviceId = DeviceId(commonTestUserUserId, "11111111112222222222333333-CommonTestDeviceId")
val commonTestDeviceId2 = DeviceId(commonTestUserUserId, "1111111111222222222233333-CommonTestDeviceId2")

val commonTestDeviceName = "CommonTestDeviceName"
val commonTestDeviceName2 = "CommonTestDeviceName2"
val commonTestUserName = "TestUserName"
val commonTestDeviceKeyPair = testKeySetFromName("CommonTestDeviceKeyPair").signatureKeyPair
val commonTestDevice2KeyPair = testKeySetFromName("CommonTestDevice2KeyPair").signatureKeyPair

val commonTestUserSyncSymmetricKey = SymmetricAuthenticatedEncryption.keygen()

/**
 * Builds a 45-character id: the fixed 35-character prefix, then the number left-padded with zeros
 * to 10 digits.
 */
fun testUserId(id: UInt = 0u): EvriNorUserId {
    if (id > 9_999_000_000U) {
        throw RuntimeException("Invalid test id $id. Max value 999_000_000U")
    }
    //45 digits
    val testId = "11111111112222222222333333333344445"
    return EvriNorUserId(testId + id.toString().padStart(10, '0'))
}

fun testDeviceId(userId: EvriNorUserId, id: UInt = 0u): DeviceId {
    // Ids above 999_000_000 are rejected; accepted ids use the same prefix and 10-digit padding as
    // testUserId, placed under the given user.
    if (id > 999_000_000U) {
        throw RuntimeException("Invalid test id $id. Max value 999_000_000U")
    }
    //45 digits
    val testId = "11111111112222222222333333333344445"
    return DeviceId(parentUserId = userId, id = testId + id.toString().padStart(10, '0'))
}

/**
 * Produces a device whose identity chain holds one user-signed link, together with a ticket signed
 * by the given server's key and carrying that server's chain.
 */
fun getTestDevice(
    userId: EvriNorUserId,
    deviceId: DeviceId,
    deviceName: String,
    deviceKeyPair: SignatureKeyPair,
    userKeyPair: SignatureKeyPair,
    serverKeySet: ServerKeySet,
    rootPublicKey: SignaturePublicKey,
    useExpiredTicket: Boolean = false
): Device {
    val serverTestIdentityChain = serverKeySet.identityChain
    // The owner of the server chain's last link, taken after validation against rootPublicKey,
    // becomes the signer id of the device link.
    val lastIdentityChainLink = serverTestIdentityChain.validateAndGetLastLink(rootPublicKey)

    // As the first link in the chain, its previousLinksHash is the BLAKE2b hash of the user id.
    val userIdHash = CryptoHash.hash(userId, crypto_generichash_blake2b_BYTES)

    val userDeviceLink = DeviceIdentityLink(
        userId = userId,
        signerId = DeviceId(EvriNorUserId.SYSTEM, lastIdentityChainLink.owner),
        deviceId = deviceId,
        devicePublicKey = deviceKeyPair.publicKey,
        validFrom = Instant.DISTANT_PAST,
        validUntil = Instant.DISTANT_PAST,
        userSignaturePublicKey = userKeyPair.publicKey,
        previousLinksHash = userIdHash
    )

    val linkSignedByUser = CryptoSignature.sign(userDeviceLink, userKeyPair.secretKey)


    // A normal ticket runs from five minutes ago to 23 h 55 min from now; the expired one ran from
    // two days ago until 23 h 55 min ago.
    val identityTicket = if (!useExpiredTicket) {
        TicketValidityAndChain(
            chain = listOf(linkSignedByUser),
            validFrom = Clock.System.now() - 5.minutes,
            validUntil = Clock.System.now() + (1.days - 5.minutes)
        )
    } else {
        TicketValidityAndChain(
            chain = listOf(linkSignedByUser),
            validFrom = Clock.System.now() - 2.days,
            validUntil = Clock.System.now() - (1.days - 5.minutes)
        )
    }



    // The server signs the validity window and chain, and the ticket includes the server's full
    // chain so a verifier can trace it back to the root.
    val signedTicket = EvriNorIdentityTicket(
        signerChain = serverTestIdentityChain,
        signedTicket = CryptoSignature.sign(
            identityTicket,
            serverKeySet.universalKeySet.signatureKeyPair.secretKey
        )
    )

    // The device's own chain contains the same single user-signed link that the ticket carries.
    val deviceIdentityChain = DeviceIdentityChain(
        userId = userId,
        chain = listOf(linkSignedByUser)
    )
    val device =
        Device(
            userId = userId,
            deviceId = deviceId,
            name = deviceName,
            deviceType = DeviceType.ANDROID,
            publicKey = deviceKeyPair.publicKey,
            userPublicKey = userKeyPair.publicKey,
            deviceIdentityChain = deviceIdentityChain,
            evriNorIdentityTicket = signedTicket
        )
    return device
}

val commonTestUserDevice = getTestDevice(
    userId = commonTestUserUserId,
    serverKeySet = commonTestIdentityServerKeySet,
    deviceId = commonTestDeviceId,
    deviceName = commonTestDeviceName,
    deviceKeyPair = commonTestDeviceKeyPair,
    userKeyPair = commonTestUserUniversalKeySet.signatureKeyPair,
    rootPublicKey = testRootUniversalKeySet.signatureKeyPair.publicKey
)


val commonTestUserDevice2 = getTestDevice(
    userId = commonTestUserUserId,
    serverKeySet = commonTestIdentityServerKeySet,
    deviceId = commonTestDeviceId2,
    deviceName = commonTestDeviceName2,
    deviceKeyPair = commonTestDevice2KeyPair,
    userKeyPair = commonTestUserUniversalKeySet.signatureKeyPair,
    rootPublicKey = testRootUniversalKeySet.signatureKeyPair.publicKey
)
/**
 * Shares the device id, device key pair and user key pair with commonTestUserDevice; only the user
 * id differs.
 */
val commonTestUser2Device = getTestDevice(
    userId = commonTestUserUserId2,
    serverKeySet = commonTestIdentityServerKeySet,
    deviceId = commonTestDeviceId,
    deviceName = commonTestDeviceName,
    deviceKeyPair = commonTestDeviceKeyPair,
    userKeyPair = commonTestUserUniversalKeySet.signatureKeyPair,
    rootPublicKey = testRootUniversalKeySet.signatureKeyPair.publicKey
)

/**
 * Same keys as commonTestUserDevice under its own device id, but with the expired ticket window.
 */
val commonTestUserDeviceWithExpiredTicket = getTestDevice(
    userId = commonTestUserUserId,
    serverKeySet = commonTestIdentityServerKeySet,
    deviceId = DeviceId(commonTestUserUserId, "CommonTestDeviceIdWithExpiredTicket"),
    deviceName = commonTestDeviceName,
    deviceKeyPair = commonTestDeviceKeyPair,
    userKeyPair = commonTestUserUniversalKeySet.signatureKeyPair,
    rootPublicKey = testRootUniversalKeySet.signatureKeyPair.publicKey,
    useExpiredTicket = true
)

/**
 * Configuration comes entirely from evrinorServerTestHelperJsonBuilder.
 */
val evrinorServerTestHelperJson = Json { evrinorServerTestHelperJsonBuilder(this) }


/**
 * Binds a server key set derived from "EvriNorServer" and the root public key it chains to; both
 * are built once per DI container.
 */
fun DI.MainBuilder.setupMockDeploymentKeySet() {
    // Tests using this module receive a server key set derived from the name "EvriNorServer", so
    // it is distinct from commonTestIdentityServerKeySet but chained to the same deployer and
    // root.
    bind<ServerKeySet>() with singleton {
        testServerKeySet("EvriNorServer")
    }
    // This key equals the public key of testRootUniversalKeySet, so chains from testServerKeySet
    // and testDeployerKeySet with default flags lead back to it.
    bind<SignaturePublicKey>(tag = "RootSignaturePublicKey") with singleton {
        testRootUniversalKeySet.signatureKeyPair.publicKey
    }

}
