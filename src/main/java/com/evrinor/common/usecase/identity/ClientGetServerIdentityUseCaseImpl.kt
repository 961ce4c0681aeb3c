package com.evrinor.common.usecase.identity

import com.evrinor.common.deployment.getRootSignaturePublicKey
import com.evrinor.common.model.crypto.InvalidServerIdentityChain
import com.evrinor.common.model.crypto.ServerIdentityChainWithChallengeResponse
import com.evrinor.common.model.crypto.ServerIdentityChainWithPermissions
import com.evrinor.common.model.crypto.validateAndGetLastPublicKey
import com.evrinor.common.model.general.Result
import com.evrinor.common.model.general.deserializeAndThrowIfFailure
import com.evrinor.common.model.general.verifyAndDeserialize
import com.evrinor.common.routing.CommonApiEndpoints
import com.evrinor.crypto.ppe.random.CryptoRandom
import com.evrinor.crypto.ppe.random.GenericNonce
import com.evrinor.crypto.ppe.signatures.CryptoSignature
import com.evrinor.crypto.ppe.signatures.SignedData
import com.evrinor.crypto.ppe.utils.cryptoJson
import com.evrinor.utils.conversion.decodeFromUByteArray
import com.evrinor.utils.conversion.toBase64String
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.singleton

class ClientGetServerIdentityUseCaseImpl(
    private val httpClient: HttpClient
) : ServerIdentityUseCase.ClientGetServerIdentityChainUseCase {

    companion object {
        /**
         * The client nonce travels as this query parameter, URL-safe base64 with padding.
         */
        const val NONCE_PARAMETER = "nonce"
        const val NONCE_SIZE = 32

        /**
         * An attached signature is the 64-byte Ed25519 signature followed by the message.
         */
        private const val ATTACHED_SIGNATURE_SIZE = 64
    }

    /**
     * Sends a fresh nonce to the server's identity endpoint, checks the returned chain against the
     * root key and the signed nonce against the chain's last key, and returns the chain. Any
     * failure throws.
     */
    override suspend fun challengeAndVerify(serverUrl: String): ServerIdentityChainWithPermissions? {
        val nonce = GenericNonce(CryptoRandom.getUBytes(NONCE_SIZE), NONCE_SIZE)
        val signedResult = httpClient.get(CommonApiEndpoints.ServerIdentity.serverIdentityChain.withHost(serverUrl)) {
            parameter(NONCE_PARAMETER, nonce.data.toBase64String())
        }.body<SignedData<Result>>()
        // The answer is signed by the server key, which is only known from the chain it carries:
        // the chain is read first, unverified, and trusted only once it validates from the root.
        val unverifiedResult = cryptoJson.decodeFromString(
            Result.serializer(),
            signedResult.data.sliceArray(ATTACHED_SIGNATURE_SIZE until signedResult.data.size).decodeFromUByteArray()
        )
        val unverifiedChain = unverifiedResult.deserializeAndThrowIfFailure<ServerIdentityChainWithChallengeResponse>().serverIdentityChain
        val serverPublicKey = unverifiedChain.validateAndGetLastPublicKey(getRootSignaturePublicKey())

        val response = signedResult.verifyAndDeserialize<ServerIdentityChainWithChallengeResponse>(serverPublicKey)
        val signedNonce = CryptoSignature.verifyAndReturnData(response.signedNonce, serverPublicKey)
        if (!signedNonce.data.contentEquals(nonce.data)) {
            throw InvalidServerIdentityChain()
        }
        return response.serverIdentityChain
    }

}

/**
 * Singleton scope means one instance per container, sharing the HttpClient resolved by instance().
 * That container must bind HttpClient, or resolution fails on first retrieval.
 */
fun DI.MainBuilder.clientGetServerIdentityUseCaseDI() {
    bind<ServerIdentityUseCase.ClientGetServerIdentityChainUseCase>() with singleton {
        ClientGetServerIdentityUseCaseImpl(instance())
    }
}
