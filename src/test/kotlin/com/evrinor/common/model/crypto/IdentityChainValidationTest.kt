/*
 * Exercises identity-chain validation anchored at the test root signature key. A server chain must
 * be signed link by link with each parent's key, must be unexpired, and may only grant permissions
 * its signer is allowed to grant. A device chain must hash to its own predecessor, so a link taken
 * from a sibling chain is refused. A serialized version-zero device chain must decode into the
 * current form. CryptoInitializer runs before every test because signing and JSON decoding go
 * through it.
 */
package com.evrinor.common.model.crypto

import com.evrinor.common.serialization.evrinorCommonSerializersModule
import com.evrinor.common.test.commonTestIdentityServerKeySet
import com.evrinor.common.test.commonTestUserDevice
import com.evrinor.common.test.commonTestUserDevice2
import com.evrinor.common.test.commonTestUserUniversalKeySet
import com.evrinor.common.test.testDeployerKeySet
import com.evrinor.common.test.testRootUniversalKeySet
import com.evrinor.common.test.testUserId
import com.evrinor.common.test.testDeviceId
import com.evrinor.crypto.ppe.CryptoInitializer
import com.evrinor.crypto.ppe.signatures.CryptoSignature
import com.evrinor.crypto.ppe.signatures.CryptoSignatureValidationFailed
import com.evrinor.crypto.ppe.utils.cryptoJson
import com.evrinor.generated.serialization.versioned.evrinor_common.DeviceIdentityChainDataModelMarkerSerializer
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.time.Duration.Companion.days

class IdentityChainValidationTest {
    /**
     * The anchor passed to every validate call below; it is re-read from the shared test key set
     * on each access.
     */
    private val root get() = testRootUniversalKeySet.signatureKeyPair.publicKey

    @BeforeTest
    fun initialize() = runBlocking { CryptoInitializer.initialize(Json { serializersModule = evrinorCommonSerializersModule }) }

    @Test
    fun serverChainRules() {
        val server = commonTestIdentityServerKeySet
        // Validation walks to the final link, whose public key must be the server's own signature
        // key.
        assertEquals(server.universalKeySet.signatureKeyPair.publicKey, server.identityChain.validateAndGetLastPublicKey(root))

        // A link signed by a key other than its parent's
        assertFailsWith<CryptoSignatureValidationFailed> {
            // A bad signature on a link surfaces as the crypto library's
            // CryptoSignatureValidationFailed, not as InvalidServerIdentityChain.
            testDeployerKeySet("Deployer", useInvalidSigner = true).identityChain.validateAndGetLastLink(root)
        }
        // A link whose validity has ended
        assertFailsWith<InvalidServerIdentityChain> {
            testDeployerKeySet("Deployer", makeExpired = true).identityChain.validateAndGetLastLink(root)
        }
        // A server key (SIGN_USER_PUBLIC_KEY) cannot grant DEPLOY_SERVER
        val escalated = ServerIdentityChainWithPermissions.attachServerIdentityLink(
            "Escalated", "CommonTestIdentityServer", CryptoSignature.generateKeyPair().publicKey,
            server.universalKeySet.signatureKeyPair.secretKey, setOf(OrganizationalPermissions.DEPLOY_SERVER),
            validityDuration = 1.days, chain = server.identityChain
        )
        // attachServerIdentityLink builds the escalated link without complaint; the refusal only
        // appears at validation.
        assertFailsWith<InvalidServerKeyPermission> { escalated.validateAndGetLastLink(root) }
    }

    @Test
    fun deviceChainAcceptsAnAddedDeviceAndRefusesALinkFromAnotherChain() {
        val userKeys = commonTestUserUniversalKeySet.signatureKeyPair
        // validate signals failure by throwing, so reaching the next line is the check.
        commonTestUserDevice.validate(root)
        val newDeviceId = testDeviceId(testUserId(1000U), 7U)
        val newDeviceKey = CryptoSignature.generateKeyPair().publicKey
        val grown = commonTestUserDevice.deviceIdentityChain.signAndAddLink(commonTestUserDevice.deviceId, newDeviceId, newDeviceKey, userKeys)
        // Device validation needs both the root and the user's public key; the last link's
        // deviceId shows that the added device ends the chain.
        assertEquals(newDeviceId, grown.validateAndReturnLastLink(root, userKeys.publicKey).deviceId)

        // Same user and signature key, but the second link hashes the other device's chain
        val grownElsewhere = commonTestUserDevice2.deviceIdentityChain.signAndAddLink(commonTestUserDevice2.deviceId, newDeviceId, newDeviceKey, userKeys)
        // Link 0 comes from the grown chain and link 1 from the other device's chain. Both are
        // validly signed by the same key, so only the predecessor hash can reveal the splice.
        val grafted = DeviceIdentityChain(grown.userId, listOf(grown.chain[0], grownElsewhere.chain[1]))
        // The message is matched exactly, so changing the thrown text breaks this test.
        assertEquals("Hash failure", assertFailsWith<RuntimeException> { grafted.validateAndReturnLastLink(root, userKeys.publicKey) }.message)
    }

    @Test
    fun versionZeroDeviceIdentityChainIsUpgraded() {
        val chain = commonTestUserDevice.deviceIdentityChain
        // Builds the version-zero wire form, which also carries the server identity chain, from
        // the current chain's user id and links.
        val v0 = cryptoJson.encodeToString(
            DeviceIdentityChainV0.serializer(),
            DeviceIdentityChainV0(chain.userId, commonTestIdentityServerKeySet.identityChain, chain.chain)
        )
        // Decoding through the versioned marker serializer must yield a chain equal to the
        // original, so the upgrade keeps userId and links and the server chain does not survive.
        assertEquals(chain, cryptoJson.decodeFromString(DeviceIdentityChainDataModelMarkerSerializer, v0))
    }
}
