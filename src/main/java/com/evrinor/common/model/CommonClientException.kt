/*
 * Sealed client-side errors, either coroutine cancellation or network failure with an optional
 * underlying exception, each wrappable as a UseCaseUnionException through toUseCaseUnionException.
 */
package com.evrinor.common.model

sealed class CommonClientException(override val message: String) : ClientException(message) {
    data class CoroutineCancelledException(override val message: String) : CommonClientException(message)
    data class NetworkException(override val message: String, val originalException: Exception? = null) : CommonClientException(message)

    fun toUseCaseUnionException() : UseCaseUnionException {
        return UseCaseUnionException(commonClientException = this)
    }
}
