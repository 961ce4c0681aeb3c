/*
 * Models server failures as a sealed exception hierarchy that kotlinx.serialization can encode, so
 * code that catches one can match exhaustively on its subtype. Each data subtype carries only a
 * message, and toUseCaseUnionException wraps any subtype into a UseCaseUnionException.
 */
package com.evrinor.common.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * The base message is transient, so only each subtype's overriding message is serialized, under
 * the key commonServerExceptionMessage; an omitted message decodes as the empty default.
 */
@Serializable
sealed class CommonServerException(@Transient
                                   override val message: String = ""):
    Exception(message) {


    @Serializable
    data class InvalidRequestException(@SerialName("commonServerExceptionMessage")
                                       override val message: String = ""): CommonServerException(message) {

    }

    @Serializable
    data class GeneralServerException(@SerialName("commonServerExceptionMessage")
                                      override val message: String = ""): CommonServerException(message) {

    }


    @Serializable
    data class DeviceValidationFailed(@SerialName("commonServerExceptionMessage")
                                      override val message: String = ""): CommonServerException(message)

    @Serializable
    data class ServerNotReadyYet(@SerialName("commonServerExceptionMessage")
                                 override val message: String = ""): CommonServerException(message)

    @Serializable
    data class DeviceRemovedBannedOrNeverExisted(@SerialName("commonServerExceptionMessage")
                                                 override val message: String = ""): CommonServerException(message)


    @Serializable
    data class AuthorizationException(@SerialName("commonServerExceptionMessage")
                                           override val message: String = ""): CommonServerException(message)


    object ServerThrottling: CommonServerException("Server is rate limiting requests")

    /**
     * Returns a new wrapper that holds this exact instance as its commonServerException.
     */
    fun toUseCaseUnionException(): UseCaseUnionException {
        return UseCaseUnionException(commonServerException = this)
    }

}
