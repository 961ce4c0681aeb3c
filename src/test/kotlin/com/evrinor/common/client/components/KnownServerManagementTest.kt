/*
 * Runs a local Javalin server that plays the identity server, then calls one of its routes through
 * the client DI to check that signed answers are verified. The identity-chain route counts
 * challenges and signs the caller's nonce. The answer route returns a signed EmptyResponse,
 * corrupted when tamper is set. The client finds the server through the identity.server.address
 * system property, which start sets and stop clears. A valid answer costs one challenge; a
 * corrupted one leads to a second challenge and then CryptoSignatureValidationFailed.
 */
package com.evrinor.common.client.components

import com.evrinor.common.architecture.HasHttpClient
import com.evrinor.common.client.evrinorClientCommonDI
import com.evrinor.common.endpoints.EvriNorServerEndpoints
import com.evrinor.common.model.crypto.ServerIdentityChainWithChallengeResponse
import com.evrinor.common.model.general.EmptyResponse
import com.evrinor.common.model.general.Result
import com.evrinor.common.model.general.ServerIdentifier
import com.evrinor.common.model.general.Success
import com.evrinor.common.model.general.Transmittable
import com.evrinor.common.routing.CommonApiEndpoints
import com.evrinor.common.serialization.evrinorCommonSerializersModule
import com.evrinor.common.test.getCommonTestIdentityServerKeySet
import com.evrinor.crypto.ppe.CryptoInitializer
import com.evrinor.crypto.ppe.random.GenericNonce
import com.evrinor.crypto.ppe.signatures.CryptoSignature
import com.evrinor.crypto.ppe.signatures.CryptoSignatureValidationFailed
import com.evrinor.crypto.ppe.signatures.SignatureSecretKey
import com.evrinor.crypto.ppe.signatures.SignedData
import com.evrinor.crypto.ppe.utils.cryptoJson
import com.evrinor.utils.conversion.ubyteArrayFromBase64String
import io.javalin.Javalin
import io.ktor.client.HttpClient
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import org.kodein.di.DI
import org.kodein.di.direct
import org.kodein.di.instance
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertSame

class KnownServerManagementTest {
    private val serverKeys = getCommonTestIdentityServerKeySet()
    private val answerRoute = EvriNorServerEndpoints.CommonMonitoringEndpoints.basicUsageInfo
    /**
     * Incremented on every request to the identity-chain route, so tests can tell how often the
     * client asked the server to prove its identity.
     */
    private var challenges = 0
    // Whether the stand-in's route answer is changed after signing
    private var tamper = false
    private lateinit var server: Javalin

    private fun signed(data: Transmittable, key: SignatureSecretKey, tamper: Boolean = false): String {
        // The payload is wrapped in Success before signing, because the client decodes a signed
        // Result.
        val signedData = CryptoSignature.sign<Result>(Success(ServerIdentifier("test identity server"), data), key)
        if (tamper) {
            // Flips the lowest bit of the third-to-last signed byte after the signature was made,
            // so verification must fail; with 100 data bytes, index 97 changes.
            val last = signedData.data.size - 3
            signedData.data[last] = (signedData.data[last].toInt() xor 1).toUByte()
        }
        return Json.encodeToString(SignedData.serializer(Result.serializer()), signedData)
    }

    @BeforeTest
    fun start() {
        runBlocking { CryptoInitializer.initialize(Json { serializersModule = evrinorCommonSerializersModule }) }
        val secretKey = serverKeys.universalKeySet.signatureKeyPair.secretKey
        server = Javalin.create()
            .get("/" + CommonApiEndpoints.ServerIdentity.serverIdentityChain.complete) { ctx ->
                challenges++
                val nonce = GenericNonce(ctx.queryParam("nonce")!!.ubyteArrayFromBase64String(), 32)
                // The answer pairs the identity chain with a signature over the caller's fresh
                // nonce, so it cannot be a replay of an earlier answer.
                val answer = ServerIdentityChainWithChallengeResponse(serverKeys.identityChain, CryptoSignature.sign(nonce, secretKey))
                ctx.contentType("application/json").result(signed(answer, secretKey))
            }
            .get("/" + answerRoute.complete) { ctx ->
                ctx.contentType("application/json").result(signed(EmptyResponse, secretKey, tamper))
            }
            .start("127.0.0.1", 0)
        // Starting on port 0 lets the system choose a free port; the port actually bound is read
        // back to build the address.
        System.setProperty("identity.server.address", "http://127.0.0.1:${server.port()}")
    }

    @AfterTest
    fun stop() {
        server.stop()
        System.clearProperty("identity.server.address")
    }

    private fun callIdentityServer(): EmptyResponse {
        val di = DI { evrinorClientCommonDI() }
        val client = object : HasHttpClient {
            override val httpClient: HttpClient = di.direct.instance()
        }
        return runBlocking {
            // The route call runs inside identityServerEnvironment; in these tests, that call
            // causes the identity-chain request counted in challenges.
            di.direct.instance<KnownServerManagement>().identityServerEnvironment {
                with(client) { getUsingRouteEntry<EmptyResponse>(answerRoute) }
            }
        }
    }

    @Test
    fun signedAnswerIsAccepted() {
        assertSame(EmptyResponse, callIdentityServer())
        // Exactly one challenge: a verified answer needs no second identity check.
        assertEquals(1, challenges)
    }

    @Test
    fun tamperedAnswerIsRefusedAfterOneReChallenge() {
        tamper = true
        assertFailsWith<CryptoSignatureValidationFailed> { callIdentityServer() }
        // Two challenges: after the bad signature the identity chain was fetched once more, and
        // only then was the error thrown.
        assertEquals(2, challenges)
    }
}
