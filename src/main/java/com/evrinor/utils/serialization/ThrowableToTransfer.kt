/*
 * Recursively converts a Throwable and its cause chain into nested ThrowableTransfer values.
 */
package com.evrinor.utils.serialization

internal fun Throwable.toTransfer(): ThrowableTransfer {
    return ThrowableTransfer(this.message, this.cause?.toTransfer())
}
