/*
 * Tests the client's server identity check against a Javalin server on 127.0.0.1. The client sends
 * a base64 nonce as a query parameter. The server answers with its identity chain and a signature
 * over the nonce, wrapped as a signed Success result. The fields chain, keys and signOtherNonce
 * decide that answer, and the single test changes them between three challenges: a valid chain, a
 * signature over a different nonce, and a chain rooted in a freshly generated key.
 */
package com.evrinor.common.usecase.identity

import com.evrinor.common.model.crypto.InvalidServerIdentityChain
import com.evrinor.common.model.crypto.ServerIdentityChainWithChallengeResponse
import com.evrinor.common.model.crypto.ServerIdentityChainWithPermissions
import com.evrinor.common.model.general.Result
import com.evrinor.common.model.general.ServerIdentifier
import com.evrinor.common.model.general.Success
import com.evrinor.common.routing.CommonApiEndpoints
import com.evrinor.common.serialization.evrinorCommonSerializersModule
import com.evrinor.common.test.getCommonTestIdentityServerKeySet
import com.evrinor.crypto.ppe.CryptoInitializer
import com.evrinor.crypto.ppe.random.GenericNonce
import com.evrinor.crypto.ppe.signatures.CryptoSignature
import com.evrinor.crypto.ppe.signatures.CryptoSignatureValidationFailed
import com.evrinor.crypto.ppe.signatures.SignatureKeyPair
import com.evrinor.crypto.ppe.signatures.SignedData
import com.evrinor.utils.conversion.ubyteArrayFromBase64String
import io.javalin.Javalin
import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.serialization.kotlinx.json.json
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith

class ClientGetServerIdentityUseCaseImplTest {
    private lateinit var server: Javalin
    // What the in-test server answers with: its chain, its key, and whether it signs another nonce
    private lateinit var chain: ServerIdentityChainWithPermissions
    private lateinit var keys: SignatureKeyPair
    /**
     * When true, the server signs a different nonce of the same length instead of the one the
     * client asked for.
     */
    private var signOtherNonce = false

    @BeforeTest
    fun start() {
        // Crypto is initialized before each test and before the server starts answering.
        runBlocking { CryptoInitializer.initialize(Json { serializersModule = evrinorCommonSerializersModule }) }
        server = Javalin.create()
            .get("/" + CommonApiEndpoints.ServerIdentity.serverIdentityChain.complete) { ctx ->
                val asked = ctx.queryParam(ClientGetServerIdentityUseCaseImpl.NONCE_PARAMETER)!!.ubyteArrayFromBase64String()
                // The length is kept, so only the nonce content differs from what was asked.
                val nonce = if (signOtherNonce) GenericNonce(UByteArray(asked.size), asked.size) else GenericNonce(asked, asked.size)
                val answer = ServerIdentityChainWithChallengeResponse(chain, CryptoSignature.sign(nonce, keys.secretKey))
                // The whole answer is signed once more with the same key and wrapped as a Success
                // result.
                val signed = CryptoSignature.sign<Result>(Success(ServerIdentifier("in-test server"), answer), keys.secretKey)
                ctx.contentType("application/json").result(Json.encodeToString(SignedData.serializer(Result.serializer()), signed))
            }
            .start("127.0.0.1", 0)
    }

    @AfterTest
    fun stop() = server.stop().let { }

    private fun challenge(): ServerIdentityChainWithPermissions? {
        // A fresh HTTP client for each challenge; use closes it after the call.
        val client = HttpClient(CIO) { install(ContentNegotiation) { json() } }
        // challengeAndVerify returns the verified chain, and verification exceptions propagate out
        // of runBlocking to the assertions.
        return client.use { runBlocking { ClientGetServerIdentityUseCaseImpl(it).challengeAndVerify("http://127.0.0.1:${server.port()}") } }
    }

    @Test
    fun chainOfTheTestKeysIsAcceptedAndWrongNonceOrForeignRootRefused() {
        val serverKeySet = getCommonTestIdentityServerKeySet()
        chain = serverKeySet.identityChain
        keys = serverKeySet.universalKeySet.signatureKeyPair
        // The accepted case returns exactly the chain that was served.
        assertEquals(serverKeySet.identityChain, challenge())

        signOtherNonce = true
        // A nonce signature over the wrong nonce is reported as InvalidServerIdentityChain.
        assertFailsWith<InvalidServerIdentityChain> { challenge() }

        signOtherNonce = false
        keys = CryptoSignature.generateKeyPair()
        // A self-made root chain is signed with matching keys but is not rooted in the key the
        // client validates against, so validation fails with a signature error.
        chain = ServerIdentityChainWithPermissions.generateRootChainNode(keys, "ForgedRoot")
        assertFailsWith<CryptoSignatureValidationFailed> { challenge() }
    }
}
