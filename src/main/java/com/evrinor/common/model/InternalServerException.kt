package com.evrinor.common.model

/**
 * Exception implementation with message and cause
 */
open class InternalServerException(override val message: String, override val cause : Throwable) : Exception(message, cause) {
}
