/*
 * Registers a new exchange point on the identity or memento server and returns its code. invoke
 * picks the server address and signing key from the current environment, posts the signature
 * public key with a signed copy of the encryption public key, then verifies the signed reply
 * before decoding it. If verification fails, the chain failure is reported and the same reply is
 * checked once more with the key the environment returns.
 */
package com.evrinor.identity.client.common.usecase

import com.evrinor.common.client.components.KnownServerManagement
import com.evrinor.common.client.components.SERVER_ADDRESS_ATTRIBUTE_KEY
import com.evrinor.common.client.components.SERVER_PUBLIC_KEY_ATTRIBUTE_KEY
import com.evrinor.common.model.general.CommonServerFailure
import com.evrinor.common.model.general.Result
import com.evrinor.common.model.general.Success
import com.evrinor.common.model.general.Transmittable
import com.evrinor.common.model.general.UseCaseFailure
import com.evrinor.crypto.ppe.aead.AsymmetricAuthenticatedEncryptionKeyPair
import com.evrinor.crypto.ppe.aead.AsymmetricAuthenticatedEncryptionPublicKey
import com.evrinor.crypto.ppe.signatures.CryptoSignature
import com.evrinor.crypto.ppe.signatures.CryptoSignatureValidationFailed
import com.evrinor.crypto.ppe.signatures.SignatureKeyPair
import com.evrinor.crypto.ppe.signatures.SignaturePublicKey
import com.evrinor.crypto.ppe.signatures.SignedData
import com.evrinor.crypto.ppe.utils.cryptoJson
import com.evrinor.identity.common.endpoints.IdentityServerEndpoints
import com.evrinor.identity.common.usecase.devices.CreateExchangePointRequest
import com.evrinor.identity.common.usecase.devices.CreateExchangePointResponse

import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.contentType

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString

/**
 * Invoking this object registers a new exchange point on the server chosen by the current
 * environment and returns the code the server hands back.
 */
internal class RequestExchangePointCode(
    private val useCase: ClientAddDeviceUseCaseImpl,
    private val signatureKeyPair: SignatureKeyPair,
    private val encryptionPublicKeyPair: AsymmetricAuthenticatedEncryptionKeyPair
) : suspend () -> String {
    override suspend fun invoke(): String {
        // The environment is read once; the same object both chooses the server and receives
        // reportChainFailure if the reply does not verify.
        val serverEnvironment = useCase.knownServerManagement.identityEnvironment
        // Only the IDENTITY and MEMENTO environments are handled, and each supplies both the
        // server address and the key used to check its replies.
        val (serverAddress, publicKey) = when (serverEnvironment.environmentType) {
            // Both getters return an address and signing key pair, which the destructuring splits.
            KnownServerManagement.EnvironmentType.IDENTITY -> useCase.knownServerManagement.getIdentityServer()
            KnownServerManagement.EnvironmentType.MEMENTO -> useCase.knownServerManagement.getMementoServer()
        }
        // withHost places the createExchangePoint endpoint on the chosen server address.
        val url = IdentityServerEndpoints.UserEndpoints.DevicesEndpoints.ExchangePointEndpoints.createExchangePoint
            .withHost(serverAddress)
        val client = useCase.httpClient

        // body() only deserializes the signed envelope; the Result inside is still unverified
        // here.
        val firstTryResult: SignedData<Result> = client.post {
            url(url)
            // The request signs the JSON form of the encryption public key, so the server can tie
            // that key to the signature key sent alongside it.
            val dataToBeSignedAsString = cryptoJson.encodeToString(
                encryptionPublicKeyPair.publicKey
            )
            // The cast only retypes the signed string as signed data of the encryption public key;
            // the signed bytes stay the same.
            val data = CreateExchangePointRequest(
                signatureKeyPair.publicKey,
                CryptoSignature.signString(dataToBeSignedAsString, signatureKeyPair.secretKey)
                    as SignedData<AsymmetricAuthenticatedEncryptionPublicKey>
            )
            setBody(data)
            contentType(ContentType.Application.Json)
            // The server's key and address travel as request attributes for use further down the
            // client pipeline.
            attributes.put(SERVER_PUBLIC_KEY_ATTRIBUTE_KEY, publicKey)
            // Attributes belong to this one request, so calls to other servers do not share them.
            attributes.put(SERVER_ADDRESS_ATTRIBUTE_KEY, serverAddress)
        }.body()
        // The response is decoded only after its signature checks out against the server's signing
        // key, so unverified bytes are never parsed as a Result.
        val response = try {
            // Only CryptoSignatureValidationFailed takes the fallback path; network errors,
            // decoding errors and exceptions rethrown from the reply propagate at once.
            readExchangePointResponse(firstTryResult, publicKey)
        } catch (cryptoSignatureValidationFailed: CryptoSignatureValidationFailed) {
            // Report the failed chain and verify again with the key the environment returns
            val newPublicKey: SignaturePublicKey = serverEnvironment.reportChainFailure(serverAddress, publicKey)
            // The second attempt reuses the same signed response and only swaps the key; if it
            // fails again, CryptoSignatureValidationFailed propagates to the caller.
            readExchangePointResponse(firstTryResult, newPublicKey)
        }

        // This cast always succeeds, because readExchangePointResponse only returns a
        // CreateExchangePointResponse and throws in every other case.
        return (response as CreateExchangePointResponse).code
    }

    /**
     * Verifies first and decodes second, returning the payload only when it is a
     * CreateExchangePointResponse.
     */
    private fun readExchangePointResponse(
        signedData: SignedData<Result>,
        publicKey: SignaturePublicKey
    ): Transmittable {
        // The signed bytes are checked against publicKey before any parsing; if this throws,
        // nothing is decoded.
        val stringData = CryptoSignature.verifyAndReturnDataAsString(signedData, publicKey)
        // The function has no return after the when, so its three branches must cover every Result
        // the decoder can produce.
        val readData: Result = cryptoJson.decodeFromString(stringData)
        // Server and use-case failures are rethrown to the caller, and a Success carrying any
        // other payload type is turned into a RuntimeException.
        when (readData) {
            is Success -> {
                val data: Transmittable = readData.data
                if (data is CreateExchangePointResponse) {
                    return data
                } else {
                    // A Success with any other payload is treated as an error, with the whole
                    // Result in the message.
                    throw RuntimeException("Unexpected type ${readData}")
                }
            }

            is CommonServerFailure -> {
                println(readData.exception)
                // The server's own exception object is thrown, so callers can match on its type.
                throw readData.exception
            }

            is UseCaseFailure -> {
                println("Use case exception !!! ------------------------------------------------------------------- !!!")
                println(readData.exception)
                // Use-case failures are thrown as received too, after being printed to standard
                // output.
                throw readData.exception
            }
        }
    }
}
