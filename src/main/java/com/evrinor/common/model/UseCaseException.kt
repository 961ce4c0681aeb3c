/*
 * Serializable base for use-case errors that can be wrapped as UseCaseUnionException. The message
 * is @Transient, so it is not serialized and decodes as empty.
 */
package com.evrinor.common.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * Base class for all UseCase exceptions.
 */
@Serializable
open class UseCaseException(@Transient override val message: String = "") : Exception(message) {

    fun toUseCaseUnionException() : UseCaseUnionException {
        return UseCaseUnionException(useCaseException = this)
    }
}
