package com.evrinor.identity.client.common.usecase.users.deletion

import com.evrinor.common.model.CommonClientException
import com.evrinor.common.model.CommonServerException
import com.evrinor.common.model.EvriNorSerializationException
import com.evrinor.common.model.UnhandledClientException
import com.evrinor.common.model.general.EmptyResponse
import com.evrinor.common.util.PlatformKtorExceptionHandler
import com.evrinor.common.util.retryLogger
import com.evrinor.identity.common.usecase.users.deletion.AccountDeletionUseCase.AccountDeletionUseCaseClient
import com.evrinor.identity.common.usecase.users.deletion.AccountDeletionUseCase.AccountDeletionUseCaseClientException
import com.evrinor.utils.logging.simpleClassNameOrDefault
import com.evrinor.utils.versioning.VersionedSerializationException
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.ServerResponseException
import kotlinx.serialization.SerializationException
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.singleton

// Decides whether a failed request is retried
internal suspend fun accountDeletionRetryFilter(exception: Exception): Boolean {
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
    return retry
}

// Converts client side failures into use case exceptions
internal suspend fun accountDeletionExceptionMapper(exception: Exception): EmptyResponse {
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

fun DI.MainBuilder.accountDeletionUseCaseClientDI() {
    bind<AccountDeletionUseCaseClient> {
        // Singleton shares one instance across all callers.
        singleton { AccountDeletionUseCaseClientImpl(instance(), instance(), instance()) }
    }
}
