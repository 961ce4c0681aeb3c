/*
 * Supplies a kotlinx.serialization polymorphic serializer for the CommonServerException hierarchy,
 * so a serialized value records which subclass it is and can be decoded back into it. Because it
 * implements Function0, it can be passed wherever a no-argument serializer factory is expected.
 */
package com.evrinor.common.model

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SealedClassSerializer

/**
 * Builds the sealed serializer for CommonServerException and all of its subclasses.
 */
@OptIn(InternalSerializationApi::class)
internal object CommonServerExceptionSerializerFactory : Function0<KSerializer<Any>> {
    @Suppress("UNCHECKED_CAST")
    operator override fun invoke(): KSerializer<Any>{
        // Both arrays are paired by index, so each subclass must sit at the same position as its
        // serializer. A subclass missing from them cannot be serialized polymorphically. The
        // result is cast to KSerializer<Any> unchecked.
        return SealedClassSerializer("com.evrinor.common.model.CommonServerException",
            CommonServerException::class,
            arrayOf(
                CommonServerException.AuthorizationException::class,
                CommonServerException.DeviceRemovedBannedOrNeverExisted::class,
                CommonServerException.DeviceValidationFailed::class,
                CommonServerException.GeneralServerException::class,
                CommonServerException.InvalidRequestException::class,
                CommonServerException.ServerNotReadyYet::class
            ),
            arrayOf(
                CommonServerException.AuthorizationException.serializer(),
                CommonServerException.DeviceRemovedBannedOrNeverExisted.serializer(),
                CommonServerException.DeviceValidationFailed.serializer(),
                CommonServerException.GeneralServerException.serializer(),
                CommonServerException.InvalidRequestException.serializer(),
                CommonServerException.ServerNotReadyYet.serializer()
            )) as KSerializer<Any>
    }
}
