/*
 * Deletes the signed-in user's account with a signed HTTP DELETE to the identity or memento
 * server, run inside retryBlock. The request lambda builds the route, sends the request and checks
 * the response. A filter then decides whether a failed attempt is retried, and a mapper turns the
 * final failure into a use case exception. The response signature is checked against the
 * environment's server key; if that check fails, the chain failure is reported and the returned
 * key gets one more check. The decoded Result either yields EmptyResponse or throws the exception
 * it carries.
 */
package com.evrinor.identity.client.common.usecase.users.deletion

import com.evrinor.common.architecture.HasHttpClient
import com.evrinor.common.client.components.KnownServerManagement
import com.evrinor.common.client.components.SERVER_ADDRESS_ATTRIBUTE_KEY
import com.evrinor.common.client.components.SERVER_PUBLIC_KEY_ATTRIBUTE_KEY
import com.evrinor.common.components.ClientKeyManagement
import com.evrinor.common.model.CommonClientException
import com.evrinor.common.model.CommonServerException
import com.evrinor.common.model.EvriNorSerializationException
import com.evrinor.common.model.UnhandledClientException
import com.evrinor.common.model.general.CommonServerFailure
import com.evrinor.common.model.general.EmptyResponse
import com.evrinor.common.model.general.Result
import com.evrinor.common.model.general.Success
import com.evrinor.common.model.general.UseCaseFailure
import com.evrinor.common.util.PlatformKtorExceptionHandler
import com.evrinor.common.util.retryBlock
import com.evrinor.common.util.retryLogger
import com.evrinor.crypto.ppe.signatures.CryptoSignature
import com.evrinor.crypto.ppe.signatures.CryptoSignatureValidationFailed
import com.evrinor.crypto.ppe.signatures.SignaturePublicKey
import com.evrinor.crypto.ppe.signatures.SignedData
import com.evrinor.crypto.ppe.utils.cryptoJson
import com.evrinor.identity.common.endpoints.IdentityServerEndpoints
import com.evrinor.identity.common.usecase.users.deletion.AccountDeletionUseCase
import com.evrinor.identity.common.usecase.users.deletion.AccountDeletionUseCase.AccountDeletionUseCaseClient
import com.evrinor.identity.common.usecase.users.deletion.AccountDeletionUseCase.AccountDeletionUseCaseClientException
import com.evrinor.utils.logging.simpleClassNameOrDefault
import com.evrinor.utils.versioning.VersionedSerializationException
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.ServerResponseException
import io.ktor.client.request.delete
import kotlinx.serialization.SerializationException
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.singleton

// Decides whether a failed request is retried
internal suspend fun accountDeletionRetryFilter(exception: Exception): Boolean {
    // Every branch below tests the mapped exception. The network branch logs the original
    // exception, not the mapped one.
    val mappedException = PlatformKtorExceptionHandler.handleClientException(exception)
    // Only server throttling, server-not-ready and network exceptions return true. Use case and
    // other server exceptions, client request errors and server response errors return false.
    // Serialization and unsupported-version errors throw EvriNorSerializationException instead of
    // returning a decision.
    val retry =  when (mappedException) {
        is AccountDeletionUseCaseClientException -> {
            false
        }
        is CommonServerException -> {
            when (mappedException) {
                is CommonServerException.ServerThrottling,
                is CommonServerException.ServerNotReadyYet -> {
                    true
                }
                else -> false
            }
        }
        is CommonClientException.NetworkException -> {
            retryLogger.debug("Network exception ${exception}")
            true
        }
        is ClientRequestException -> {
            false
        }
        is VersionedSerializationException.UnsupportedVersionException -> throw EvriNorSerializationException()
        is SerializationException -> throw EvriNorSerializationException()
        is ServerResponseException -> {
            // Server errors are not retried
            false
        }
        else -> {
            // Any unrecognised type throws UnhandledClientException with the mapped exception as
            // its cause. The message starts with the use case exception's simple class name, or
            // "[No reflection]" when reflection gives no name.
            throw UnhandledClientException("${AccountDeletionUseCaseClientException::class.simpleClassNameOrDefault("[No reflection]")} " +
                    " exception helper unhandled exception: ${exception}", mappedException)
        }
    }
    return retry
}

// Converts client side failures into use case exceptions
internal suspend fun accountDeletionExceptionMapper(exception: Exception): EmptyResponse {
    val mappedException = PlatformKtorExceptionHandler.handleClientException(exception)
    // The function always throws, so its EmptyResponse return type is never produced. Known
    // exception families become use case union exceptions, and anything else is thrown as the
    // original exception.
    throw when (mappedException) {
        is AccountDeletionUseCaseClientException -> {
            mappedException.toUseCaseUnionException()
        }
        is CommonServerException -> {
            mappedException.toUseCaseUnionException()
        }
        is CommonClientException.NetworkException -> {
            mappedException.toUseCaseUnionException()
        }
        is ServerResponseException -> {
            // A Ktor ServerResponseException that survives mapping is wrapped as a
            // GeneralServerException built from the original message.
            CommonServerException.GeneralServerException("Server returned 500: ${exception.message}").toUseCaseUnionException()
        }
        else -> {
            // Rethrow unchanged
            exception
        }
    }
}

fun DI.MainBuilder.accountDeletionUseCaseClientDI() {
    // The three instance() calls resolve the HTTP client, known-server management and client key
    // management by type from the container.
    bind<AccountDeletionUseCaseClient> {
        // Singleton shares one instance across all callers.
        singleton { AccountDeletionUseCaseClientImpl(instance(), instance(), instance()) }
    }
}

/**
 * Implements account deletion for the current device's user, using the injected HTTP client and
 * server and key lookups.
 */
class AccountDeletionUseCaseClientImpl(
    override val httpClient: HttpClient,
    private val knownServerManagement: KnownServerManagement,
    private val clientKeyManagement: ClientKeyManagement,
) : AccountDeletionUseCase.AccountDeletionUseCaseClient, HasHttpClient {
    /**
     * The block has no parameters, while the filter and mapper lambdas receive the failed
     * exception as this.
     */
    override suspend fun deleteAccount() {
        retryBlock(
            {
                // This runs inside the retried block, so each attempt reads the environment, route
                // and server again.
                val serverEnvironment = knownServerManagement.identityEnvironment
                // A current device is required, or the !! throws NullPointerException. The user id
                // fills the route's userId argument.
                val routeEntry = IdentityServerEndpoints.UserEndpoints.deleteAccount.arguments(
                    "userId" to clientKeyManagement.provideCurrentDevice()!!.userId.id
                )
                // Resolve the server address and its signing key for the environment
                val (server, publicKey) = when (serverEnvironment.environmentType) {
                    KnownServerManagement.EnvironmentType.IDENTITY -> knownServerManagement.getIdentityServer()
                    KnownServerManagement.EnvironmentType.MEMENTO -> knownServerManagement.getMementoServer()
                }
                // The key and address are stored as request attributes under the shared keys, so
                // other parts of the client pipeline can read them.
                val signedResult = httpClient.delete(routeEntry.withHost(server)) {
                    attributes.put(SERVER_PUBLIC_KEY_ATTRIBUTE_KEY, publicKey)
                    attributes.put(SERVER_ADDRESS_ATTRIBUTE_KEY, server)
                }.body<SignedData<Result>>()
                try {
                    verifyAndDeserialize(signedResult, publicKey)
                } catch (failed: CryptoSignatureValidationFailed) {
                    // Report the chain failure and verify again with the key it returns
                    val newPublicKey = serverEnvironment.reportChainFailure(server, publicKey)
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
        // The signature is checked before any decoding, so an unsigned or tampered payload never
        // reaches the JSON decoder.
        val stringData = CryptoSignature.verifyAndReturnDataAsString(signedResult, publicKey)
        val result = cryptoJson.decodeFromString(Result.serializer(), stringData)
        return when (result) {
            is Success -> {
                val data = result.data
                // A Success must carry EmptyResponse; any other payload throws a RuntimeException
                // that names the result.
                if (data !is EmptyResponse) {
                    throw RuntimeException("Unexpected type $result")
                }
                data
            }
            is CommonServerFailure -> {
                println(result.exception)
                // The carried server exception is thrown from inside the block, so, for example, a
                // throttling failure reaches the filter and can be retried.
                throw result.exception
            }
            is UseCaseFailure -> {
                println("Use case exception !!! ------------------------------------------------------------------- !!!")
                println(result.exception)
                // Use case failures are thrown the same way, and the filter returns false for
                // AccountDeletionUseCaseClientException, so those are not retried.
                throw result.exception
            }
        }
    }
}
