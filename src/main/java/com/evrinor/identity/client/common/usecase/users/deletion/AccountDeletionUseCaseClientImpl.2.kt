package com.evrinor.identity.client.common.usecase.users.deletion

import com.evrinor.common.architecture.HasHttpClient
import com.evrinor.common.client.components.KnownServerManagement
import com.evrinor.common.client.components.SERVER_ADDRESS_ATTRIBUTE_KEY
import com.evrinor.common.client.components.SERVER_PUBLIC_KEY_ATTRIBUTE_KEY
import com.evrinor.common.components.ClientKeyManagement
import com.evrinor.common.model.general.CommonServerFailure
import com.evrinor.common.model.general.EmptyResponse
import com.evrinor.common.model.general.Result
import com.evrinor.common.model.general.Success
import com.evrinor.common.model.general.UseCaseFailure
import com.evrinor.common.util.retryBlock
import com.evrinor.crypto.ppe.signatures.CryptoSignature
import com.evrinor.crypto.ppe.signatures.CryptoSignatureValidationFailed
import com.evrinor.crypto.ppe.signatures.SignaturePublicKey
import com.evrinor.crypto.ppe.signatures.SignedData
import com.evrinor.crypto.ppe.utils.cryptoJson
import com.evrinor.identity.common.endpoints.IdentityServerEndpoints
import com.evrinor.identity.common.usecase.users.deletion.AccountDeletionUseCase
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete

/**
 * Deletes the current device's user account on the server for the active environment.
 */
class AccountDeletionUseCaseClientImpl(
    override val httpClient: HttpClient,
    private val knownServerManagement: KnownServerManagement,
    private val clientKeyManagement: ClientKeyManagement,
) : AccountDeletionUseCase.AccountDeletionUseCaseClient, HasHttpClient {
    override suspend fun deleteAccount() {
        retryBlock(
            {
                val serverEnvironment = knownServerManagement.identityEnvironment
                val routeEntry = IdentityServerEndpoints.UserEndpoints.deleteAccount.arguments(
                    "userId" to clientKeyManagement.provideCurrentDevice()!!.userId.id
                )
                // Resolve the server address and its signing key for the environment
                val (server, publicKey) = when (serverEnvironment.environmentType) {
                    KnownServerManagement.EnviromentType.IDENTITY -> knownServerManagement.getIdentityServer()
                    KnownServerManagement.EnviromentType.MEMENTO -> knownServerManagement.getMementoServer()
                }
                val signedResult = httpClient.delete(routeEntry.withHost(server)) {
                    // Both the expected server key and the address travel as request attributes so
                    // client plugins can tie the response to this server and key.
                    attributes.put(SERVER_PUBLIC_KEY_ATTRIBUTE_KEY, publicKey)
                    attributes.put(SERVER_ADDRESS_ATTRIBUTE_KEY, server)
                }.body<SignedData<Result>>()
                // A signature failure may mean the cached key is stale, so it triggers one key
                // refresh instead of failing outright.
                try {
                    verifyAndDeserialize(signedResult, publicKey)
                } catch (failed: CryptoSignatureValidationFailed) {
                    // Report the chain failure and verify again with the key it returns
                    val newPublicKey = serverEnvironment.reportChainFailure(server, publicKey)
                    // Only one re-verification is attempted: if the key returned by
                    // reportChainFailure also fails, the exception escapes this catch and reaches
                    // retryBlock.
                    verifyAndDeserialize(signedResult, newPublicKey)
                }
            },
            { accountDeletionRetryFilter(this) },
            { accountDeletionExceptionMapper(this) }
        )
    }

    /**
     * Verifies the server signature, decodes the result and throws the contained exception on failure.
     */
    private fun verifyAndDeserialize(signedResult: SignedData<Result>, publicKey: SignaturePublicKey): EmptyResponse {
        // The payload is decoded only after the signature checks out, so unsigned or altered
        // responses never reach the deserializer.
        val stringData = CryptoSignature.verifyAndReturnDataAsString(signedResult, publicKey)
        val result = cryptoJson.decodeFromString(Result.serializer(), stringData)
        // Any server-side failure is rethrown here, so deleteAccount returns normally only when
        // the response verified and carried an EmptyResponse.
        return when (result) {
            is Success -> {
                val data = result.data
                // A Success carrying any payload other than EmptyResponse is treated as an error,
                // since deletion returns no data.
                if (data !is EmptyResponse) {
                    throw RuntimeException("Unexpected type $result")
                }
                data
            }
            is CommonServerFailure -> {
                println(result.exception)
                throw result.exception
            }
            is UseCaseFailure -> {
                println("Use case exception !!! ------------------------------------------------------------------- !!!")
                println(result.exception)
                throw result.exception
            }
        }
    }
}
