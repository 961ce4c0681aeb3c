/*
 * Runs a suspending block again and again until it succeeds, a filter turns down the exception, or
 * the allowed retries run out, waiting between attempts according to a RetryStrategy.
 * defaultRetryBlock plugs exceptionHelperFilter and exceptionHelperHandler into retryBlock. Both
 * helpers first pass each caught exception through
 * PlatformKtorExceptionHandler.handleClientException, then either decide whether to retry or
 * choose the exception to throw once retrying stops. Debug output from every call goes to one
 * module-level logger.
 */
package com.evrinor.common.util

import com.evrinor.common.model.CommonClientException
import com.evrinor.common.model.CommonServerException
import com.evrinor.common.model.EvriNorSerializationException
import com.evrinor.common.model.UnhandledClientException
import com.evrinor.common.model.UseCaseException
import com.evrinor.kotlin.bignum.integer.toBigInteger
import com.evrinor.utils.logging.Logger
import com.evrinor.utils.logging.LoggerFactory
import com.evrinor.utils.logging.simpleClassNameOrDefault
import com.evrinor.utils.versioning.VersionedSerializationException
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.ServerResponseException
import java.io.IOException
import kotlinx.coroutines.delay
import kotlinx.serialization.SerializationException

/**
 * Shared by retryBlock and exceptionHelperFilter; everything is logged at debug level.
 */
val retryLogger: Logger = LoggerFactory.createLogger("RetryBlockLogger")

/**
 * Reified so the default lambdas can test the mapped exception against ExceptionType. The default
 * finalExceptionBlock always throws the handler's result instead of returning a value.
 */
suspend inline fun <ReturnType, reified ExceptionType: UseCaseException> defaultRetryBlock(
    noinline shouldRetryOnException: suspend Exception.() -> Boolean = { exceptionHelperFilter<ExceptionType>(this) },
    noinline finalExceptionBlock: suspend Exception.() -> ReturnType = { throw exceptionHelperHandler<ExceptionType>(this) },
    retryStrategy: RetryStrategy = RetryStrategy.BACKOFF,
    requestedRetryCount: Int = 5,
    noinline executionBlock: suspend () -> ReturnType
): ReturnType = retryBlock(executionBlock, shouldRetryOnException, finalExceptionBlock, retryStrategy, requestedRetryCount)

/**
 *
 * shouldRetryOnException executed to decide if after the exception there is something to retry, true means retry, false means terminate further retry attempts and throw down
 * finalExceptionBlock executed only if we stop retrying
 * retryCount is the number of values from retryStrategy to one by one feed as the retry delay
 */
suspend fun <ReturnType> retryBlock(
    executionBlock: suspend () -> ReturnType,
    shouldRetryOnException: suspend Exception.() -> Boolean,
    finalExceptionBlock: suspend Exception.() -> ReturnType = { throw this },
    retryStrategy: RetryStrategy = RetryStrategy.BACKOFF,
    requestedRetryCount: Int = 5,
): ReturnType {
    // A zero or negative count fails before the first attempt runs.
    if (requestedRetryCount <= 0) {
        throw RuntimeException("Invalid retry count $requestedRetryCount")
    }
    // Waits before the next attempt, depending on the attempt number
    val waitBeforeRetry: suspend (Int) -> Unit =
        when (retryStrategy) {
            // The attempt number passed in starts at 0 and is the number of the attempt that just
            // failed.
            RetryStrategy.SIMPLE -> { _: Int -> delay(1000L) }
            // Gives 0 ms after attempt 0, 1000 ms after attempt 1 and 2000 ms after attempt 2.
            RetryStrategy.BACKOFF -> { attempt: Int -> delay(1000L * attempt) }
            // 2^attempt seconds: 1000 ms after attempt 0, 2000 ms after attempt 1 and 8000 ms
            // after attempt 3.
            RetryStrategy.EXPONENTIAL_BACKOFF -> { attempt: Int ->
                delay(1000L * 2.toBigInteger().pow(attempt).longValue(true))
            }
        }
    var retryCount = 0
    val exceptionList = mutableListOf<Exception>()
    // The bound is inclusive, so a count of 5 allows six attempts: the first try plus five
    // retries.
    while (retryCount <= requestedRetryCount) {
        try {
            retryLogger.debug("Attempt $retryCount")
            return executionBlock()
        } catch (exception: Exception) {
            retryLogger.debug("Retry util caught exception ${exception.message}")
            retryLogger.debug(exception.stackTraceToString())
            // Every failure is kept, but only the last one reaches finalExceptionBlock.
            exceptionList.add(exception)
            // If the filter itself throws, as exceptionHelperFilter does for serialization errors,
            // that exception leaves retryBlock at once and skips finalExceptionBlock.
            if (exception.shouldRetryOnException()) {
                waitBeforeRetry(retryCount)
                retryCount++
                continue
            } else {
                break
            }
        }
    }
    // Each pass of the loop either returns or adds an exception, so reaching this point with
    // attempts made means the list has entries.
    if (exceptionList.isNotEmpty()) {
        return exceptionList.last().finalExceptionBlock()
    } else {
        retryLogger.debug("Exception list is empty, this shouldn't happen")
        throw RuntimeException("Exception list is empty!")
    }
}

@Throws(EvriNorSerializationException::class, UnhandledClientException::class)
inline fun <reified UseCaseExceptionType: UseCaseException> exceptionHelperFilter(
    exception: Exception,
    crossinline additionalHandling: UseCaseExceptionType.() -> Boolean = { false }
): Boolean {
    // true means retry. Retries happen for ServerNotReadyYet, ServerThrottling and network errors.
    // A mapped UseCaseExceptionType, other server errors, Ktor client request errors and server
    // responses stop the loop.
    return PlatformKtorExceptionHandler.handleClientException(exception)
        .let { handledException ->
            return when (handledException) {
                is UseCaseExceptionType -> false
                is CommonServerException -> {
                    when (handledException) {
                        is CommonServerException.ServerNotReadyYet -> true
                        is CommonServerException.ServerThrottling -> true
                        else -> {
                            false
                        }
                    }
                }
                is CommonClientException.NetworkException -> {
                    // Logs the exception as it was caught, not the mapped one.
                    retryLogger.debug("Network exception ${exception}")
                    true
                }
                is io.ktor.client.plugins.ClientRequestException -> {
                    false
                }
                else -> {
                    // Both serialization failures are rethrown as EvriNorSerializationException,
                    // ending the retry loop at once.
                    if (handledException is VersionedSerializationException.UnsupportedVersionException) {
                        throw EvriNorSerializationException()
                    } else if (handledException is SerializationException) {
                        throw EvriNorSerializationException()
                    } else if (handledException is ServerResponseException) {
                        false
                    } else {
                        // Any type not matched above is wrapped, with the original kept as the
                        // cause. The reflected type name falls back to a placeholder when it can't
                        // be read.
                        throw UnhandledClientException("${UseCaseExceptionType::class.simpleClassNameOrDefault("[No reflection]")}  exception helper unhandled exception: $exception", handledException)
                    }
                }
            }
        }

}

inline fun <reified UseCaseExceptionType: UseCaseException> exceptionHelperHandler(
    exception: Exception,
    noinline commonServerHandling: (CommonServerException.() -> Unit)? = null,
    noinline ioExceptionHandling: (IOException.() -> Unit)? = null,
    noinline useCaseHandling: (UseCaseExceptionType.() -> Unit)? = null
): Exception {
    // Mapped use-case, server and network exceptions become their union form, and a Ktor
    // ServerResponseException becomes a GeneralServerException. Anything else returns the
    // exception as it was caught, not the mapped one.
    return PlatformKtorExceptionHandler.handleClientException(exception).let { handledException ->
        return when (handledException) {
            is UseCaseExceptionType -> handledException.toUseCaseUnionException()
            is CommonServerException -> handledException.toUseCaseUnionException()
            is CommonClientException.NetworkException ->
                when (handledException) {
                    else -> handledException.toUseCaseUnionException()
                }
            is ServerResponseException ->
                CommonServerException.GeneralServerException("Server returned 500: ${exception.message}")
                    .toUseCaseUnionException()
            else -> exception
        }
    }
}
