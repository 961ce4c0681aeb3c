/*
 * Fetches the current user's email from the identity or memento server, verifying the server's
 * signature on the reply before trusting it. The request runs as a block inside retryBlock,
 * alongside GetUserEmailRetryPredicate and GetUserEmailErrorMapper applied to their lambda
 * receiver; the block yields a UserEmail and getUserEmail returns its email. Signature handling
 * follows the same order as RequestExchangePointCode: verify with the known key, and on failure
 * report the chain and verify the same reply once more with the returned key.
 */
package com.evrinor.identity.client.common.usecase.users.info

import com.evrinor.common.architecture.HasHttpClient
import com.evrinor.common.client.components.KnownServerManagement
import com.evrinor.common.client.components.SERVER_ADDRESS_ATTRIBUTE_KEY
import com.evrinor.common.client.components.SERVER_PUBLIC_KEY_ATTRIBUTE_KEY
import com.evrinor.common.components.ClientKeyManagement
import com.evrinor.common.model.general.CommonServerFailure
import com.evrinor.common.model.general.Result
import com.evrinor.common.model.general.Success
import com.evrinor.common.model.general.UseCaseFailure
import com.evrinor.common.util.retryBlock
import com.evrinor.crypto.ppe.signatures.CryptoSignature
import com.evrinor.crypto.ppe.signatures.CryptoSignatureValidationFailed
import com.evrinor.crypto.ppe.signatures.SignedData
import com.evrinor.crypto.ppe.utils.cryptoJson
import com.evrinor.identity.common.endpoints.IdentityServerEndpoints
import com.evrinor.identity.common.usecase.users.info.GetUserEmailUseCase
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.http.takeFrom

/**
 * httpClient is public through HasHttpClient; the other two collaborators stay private.
 */
class GetUserEmailUseCaseClientImpl(
    override val httpClient: HttpClient,
    private val knownServerManagement: KnownServerManagement,
    private val clientKeyManagement: ClientKeyManagement
) : GetUserEmailUseCase.GetUserEmailUseCaseClient, HasHttpClient {

    override suspend fun getUserEmail(): String {
        return retryBlock(
            {
                // The !! throws NullPointerException inside the block when there is no current
                // device, before any request is sent.
                val currentDevice = clientKeyManagement.provideCurrentDevice()!!
                // The device's user id fills the userId argument of the getUserEmail endpoint
                // path.
                val getUserEmail = IdentityServerEndpoints.UserEndpoints.getUserEmail
                    .arguments(
                        "userId" to currentDevice.userId.id
                    )
                var serverEnvironment = knownServerManagement.identityEnvironment
                val (serverAddress, serverPublicKey) = when (serverEnvironment.environmentType) {
                    KnownServerManagement.EnvironmentType.IDENTITY -> knownServerManagement.getIdentityServer()
                    KnownServerManagement.EnvironmentType.MEMENTO -> knownServerManagement.getMementoServer()
                }

                // The reply is only deserialized as a signed envelope here; the attributes carry
                // the server key and address for this one request.
                val firstTryResult: SignedData<Result> = httpClient.get {
                    url.takeFrom(getUserEmail.withHost(serverAddress))
                    attributes.put(SERVER_PUBLIC_KEY_ATTRIBUTE_KEY, serverPublicKey)
                    attributes.put(SERVER_ADDRESS_ATTRIBUTE_KEY, serverAddress)
                }.body()

                // Result.serializer() is passed explicitly, decoding the verified text into one of
                // the Result subtypes.
                val receivedValue: Result = try {
                    CryptoSignature.verifyAndReturnDataAsString(
                        firstTryResult,
                        serverPublicKey
                    ).let {
                        cryptoJson.decodeFromString(Result.serializer(), it)
                    }
                } catch (cryptoSignatureValidationFailed: CryptoSignatureValidationFailed) {
                    // Report the broken chain and verify the same response again with the key it returns
                    val newPublicKey = serverEnvironment.reportChainFailure(
                        serverAddress,
                        serverPublicKey
                    )
                    // If this second check fails too, the exception leaves the block and reaches
                    // retryBlock.
                    CryptoSignature.verifyAndReturnDataAsString(
                        firstTryResult,
                        newPublicKey
                    ).let {
                        cryptoJson.decodeFromString(Result.serializer(), it)
                    }
                }

                // Server and use-case failures are printed and their exception is rethrown from
                // the block.
                when (receivedValue) {
                    is CommonServerFailure -> {
                        println(receivedValue.exception)
                        throw (receivedValue.exception)
                    }
                    is UseCaseFailure -> {
                        println("Use case exception !!! ------------------------------------------------------------------- !!!")
                        println(receivedValue.exception)
                        throw (receivedValue.exception)
                    }
                    is Success -> {
                        receivedValue.data.let {
                            when (it) {
                                is GetUserEmailUseCase.UserEmail -> {
                                    // return@retryBlock leaves only the lambda, handing the
                                    // UserEmail to retryBlock, whose result supplies .email.
                                    return@retryBlock it
                                }
                                else -> throw (RuntimeException("Unexpected type $receivedValue"))
                            }
                        }
                    }

                }
            },
            { GetUserEmailRetryPredicate()(this) },
            { GetUserEmailErrorMapper()(this) }
        ).email
    }

}
