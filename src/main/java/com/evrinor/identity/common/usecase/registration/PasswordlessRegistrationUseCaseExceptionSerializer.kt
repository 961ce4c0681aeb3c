/*
 * Supplies a serializer for the use case's sealed exception type as a zero-argument function
 * object, so the six listed subtypes can be encoded and decoded polymorphically. Each call to
 * invoke builds a new SealedClassSerializer from a fixed serial name and two parallel arrays, one
 * of subclasses and one of their generated serializers.
 */
package com.evrinor.identity.common.usecase.registration

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SealedClassSerializer

// Builds the polymorphic serializer covering every registration exception subtype.
internal object PasswordlessRegistrationUseCaseExceptionSerializer : () -> KSerializer<PasswordlessRegistrationUseCase.PasswordlessRegistrationUseCaseException> {
    /**
     * The opt-in is required because the SealedClassSerializer constructor is marked as internal
     * kotlinx.serialization API.
     */
    @OptIn(InternalSerializationApi::class)
    override operator fun invoke(): KSerializer<PasswordlessRegistrationUseCase.PasswordlessRegistrationUseCaseException> {
        // Classes and serializers are paired by index, so both arrays must stay the same length
        // and in the same order. A subtype left out of these arrays cannot be encoded or decoded
        // through this serializer.
        return SealedClassSerializer(
            "com.evrinor.identity.common.usecase.registration.PasswordlessRegistrationUseCase.PasswordlessRegistrationUseCaseException",
            PasswordlessRegistrationUseCase.PasswordlessRegistrationUseCaseException::class,
            arrayOf(
                PasswordlessRegistrationUseCase.ConnectorCodeExpired::class,
                PasswordlessRegistrationUseCase.InvalidConnectorCode::class,
                PasswordlessRegistrationUseCase.InvalidEmail::class,
                PasswordlessRegistrationUseCase.UserAlreadyExists::class,
                PasswordlessRegistrationUseCase.UserDoesntExist::class,
                PasswordlessRegistrationUseCase.UserNotAllowed::class,
            ),
            arrayOf(
                PasswordlessRegistrationUseCase.ConnectorCodeExpired.serializer(),
                PasswordlessRegistrationUseCase.InvalidConnectorCode.serializer(),
                PasswordlessRegistrationUseCase.InvalidEmail.serializer(),
                PasswordlessRegistrationUseCase.UserAlreadyExists.serializer(),
                PasswordlessRegistrationUseCase.UserDoesntExist.serializer(),
                PasswordlessRegistrationUseCase.UserNotAllowed.serializer(),
            ),
        )
    }
}
