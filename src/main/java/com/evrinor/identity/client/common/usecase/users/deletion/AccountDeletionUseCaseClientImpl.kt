package com.evrinor.identity.client.common.usecase.users.deletion

import com.evrinor.common.client.components.KnownServerManagement
import com.evrinor.common.components.ClientKeyManagement
import com.evrinor.common.model.CommonClientException
import com.evrinor.common.model.CommonServerException
import com.evrinor.common.model.EvriNorSerializationException
import com.evrinor.common.model.UnhandledClientException
import com.evrinor.common.model.general.EmptyResponse
import com.evrinor.common.util.PlatformKtorExceptionHandler
import com.evrinor.common.util.retryLogger
import com.evrinor.identity.common.usecase.users.deletion.AccountDeletionUseCase.AccountDeletionUseCaseClient
import com.evrinor.identity.common.usecase.users.deletion.AccountDeletionUseCase.AccountDeletionUseCaseClientException
import com.evrinor.identity.common.usecase.users.deletion.AccountDeletionUseCase.AccountDeletionUseCaseException
import com.evrinor.utils.logging.simpleClassNameOrDefault
import com.evrinor.utils.versioning.VersionedSerializationException
import io.ktor.client.HttpClient
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.ServerResponseException
import io.ktor.client.request.post
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerializationException
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.singleton
import kotlin.time.Duration.Companion.milliseconds

internal class AccountDeletionUseCaseClientImpl(
    private val httpClient: HttpClient,
    private val knownServerManagement: KnownServerManagement,
    private val clientKeyManagement: ClientKeyManagement
): AccountDeletionUseCaseClient {
    /**
     * Built once at construction, so a later change to serverUrl is not seen by this instance.
     */
    private val endpointUrl = "${knownServerManagement.serverUrl}/${IdentityApiEndpoint.Accounts.name}"

    @Serializable
    private class DeleteAccountData(
        val clientId: String,
        val userId: String,
        val accountId: String
    )

    @Throws(AccountDeletionUseCaseClientException::class)
    override suspend fun deleteAccount(
        userId: UuidIdentifier,
        accountId: AccountId
    ): EmptyResponse {
        // Decides whether a failed request is retried
        val retryFilter: suspend (Exception) -> Boolean = { exception ->
            val mappedException = PlatformKtorExceptionHandler.handleClientException(exception)
            val retry =  when (mappedException) {
                is AccountDeletionUseCaseClientException -> {
                    // Use case specific failures come from the server's business rules, so
                    // repeating the same request would fail the same way.
                    false
                }
                is CommonServerException -> {
                    // Only throttling and not-ready responses are transient enough to retry; every
                    // other server exception fails on the first attempt.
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
                    // A 4xx response means the request itself was rejected, so sending it again
                    // cannot succeed.
                    false
                }
                is VersionedSerializationException.UnsupportedVersionException -> throw EvriNorSerializationException()
                is SerializationException -> throw EvriNorSerializationException()
                is ServerResponseException -> {
                    // Server errors are not retried
                    false
                }
                else -> {
                    // Any mapped exception not matched above aborts the retry loop instead of
                    // being silently retried or dropped, carrying the mapped exception as its
                    // cause.
                    throw UnhandledClientException("${AccountDeletionUseCaseClientException::class.simpleClassNameOrDefault("[No reflection]")} " +
                            " exception helper unhandled exception: ${exception}", mappedException)
                }
            }
            retry
        }

        // Converts client side failures into use case exceptions
        val exceptionHandler: suspend (Exception) -> EmptyResponse = { exception ->
            val mappedException = PlatformKtorExceptionHandler.handleClientException(exception)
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
                    // The message says 500 for any 5xx status that reaches here unmapped.
                    CommonServerException.GeneralServerException("Server returned 500: ${exception.message}").toUseCaseUnionException()
                }
                else -> {
                    // Rethrow unchanged
                    exception
                }
            }
        }

        /**
         * Any exception from sending, retrying or decoding lands in the catch, including those
         * thrown by the retry filter.
         */
        val httpResponse = try {
            httpClient.post("${endpointUrl}/single") {
                retry {
                    retryOnExceptionIf(request, retryFilter)
                    // Linear base delay per attempt, for example 1500 ms, 3000 ms, 4500 ms, which
                    // exponentialDelay then also applies to.
                    delayMillis { count -> 1500.milliseconds * count }
                    exponentialDelay()
                }
                contentType(ContentType.Application.Json)
                // The request body is signed with the client key and tagged with this client's id,
                // so the server can attribute the deletion to a registered client.
                signedResponse(
                    DeleteAccountData(knownServerManagement.clientUuid, userId.uuid, accountId.id),
                    clientKeyManagement,
                    DeleteAccountData.serializer(),
                    true
                )
            }.receiveVersioned<EmptyResponse, AccountDeletionUseCaseException>()
        } catch (clientException: Exception) {
            // exceptionHandler always throws, so this return never yields a value; it only
            // satisfies the expression type.
            return exceptionHandler(clientException)
        }

        /**
         * A versioned exception is a structured error the server sent in a successful HTTP body,
         * so it is converted here rather than in the catch.
         */
        return when (httpResponse) {
            is VersionedValue.Value -> {
                httpResponse.value
            }
            is VersionedValue.VersionedException<AccountDeletionUseCaseException> -> {
                throw httpResponse.value.toUseCaseUnionException()
            }
        }
    }
}

fun DI.MainBuilder.accountDeletionUseCaseClientDI() {
    bind<AccountDeletionUseCaseClient> {
        // Singleton shares one instance and its fixed endpoint URL across all callers.
        singleton { AccountDeletionUseCaseClientImpl(instance(), instance(), instance()) }
    }
}
