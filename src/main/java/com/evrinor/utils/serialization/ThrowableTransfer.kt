/*
 * Serializable message-and-cause chain; toThrowable rebuilds it recursively as plain Throwables,
 * without the original exception types.
 */
package com.evrinor.utils.serialization

import kotlinx.serialization.Serializable

@Serializable
data class ThrowableTransfer(val message: String?, val cause: ThrowableTransfer?) {
    fun toThrowable(): Throwable {
        return Throwable(message, cause?.toThrowable())
    }
}
