/*
 * Supplies a kotlinx SealedClassSerializer for the AddDeviceUseCaseException hierarchy as a
 * no-argument function, so that add-device failures can be encoded and decoded as their concrete
 * subtypes. Each call to invoke builds a new serializer from three inputs: the base type's serial
 * name and class, twelve subclasses, and their generated serializers. The object opts into
 * InternalSerializationApi because SealedClassSerializer is marked with that annotation.
 */
package com.evrinor.identity.common.usecase.devices

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SealedClassSerializer

// Builds the polymorphic serializer covering every AddDeviceUseCaseException subtype.
@OptIn(InternalSerializationApi::class)
internal object AddDeviceUseCaseExceptionSerializerProvider: () -> KSerializer<AddDeviceUseCase.AddDeviceUseCaseException> {
    /**
     * The class array and the serializer array are paired by index, so both must keep the same
     * length and order. A mismatch in length is rejected when the serializer is constructed. A new
     * subtype must be added to both arrays at the same position, or this serializer cannot handle
     * it.
     */
    override fun invoke(): KSerializer<AddDeviceUseCase.AddDeviceUseCaseException> = SealedClassSerializer(
        "com.evrinor.identity.common.usecase.devices.AddDeviceUseCase.AddDeviceUseCaseException",
        AddDeviceUseCase.AddDeviceUseCaseException::class,
        arrayOf(
            AddDeviceUseCase.DeviceChainMismatchException::class,
            AddDeviceUseCase.DeviceDoesntExist::class,
            AddDeviceUseCase.DeviceIdMismatchException::class,
            AddDeviceUseCase.DeviceLimitReached::class,
            AddDeviceUseCase.ExchangePointDoesntExist::class,
            AddDeviceUseCase.IdentityChainMismatchException::class,
            AddDeviceUseCase.PublicKeyMismatchException::class,
            AddDeviceUseCase.SignatureMismatchException::class,
            AddDeviceUseCase.StoredDeviceMismatchException::class,
            AddDeviceUseCase.StoredKeyMismatchException::class,
            AddDeviceUseCase.UnexpectedIdentityListSizeException::class,
            AddDeviceUseCase.UserLockedOrBanned::class,
        ),
        arrayOf(
            AddDeviceUseCase.DeviceChainMismatchException.serializer(),
            AddDeviceUseCase.DeviceDoesntExist.serializer(),
            AddDeviceUseCase.DeviceIdMismatchException.serializer(),
            AddDeviceUseCase.DeviceLimitReached.serializer(),
            AddDeviceUseCase.ExchangePointDoesntExist.serializer(),
            AddDeviceUseCase.IdentityChainMismatchException.serializer(),
            AddDeviceUseCase.PublicKeyMismatchException.serializer(),
            AddDeviceUseCase.SignatureMismatchException.serializer(),
            AddDeviceUseCase.StoredDeviceMismatchException.serializer(),
            AddDeviceUseCase.StoredKeyMismatchException.serializer(),
            AddDeviceUseCase.UnexpectedIdentityListSizeException.serializer(),
            AddDeviceUseCase.UserLockedOrBanned.serializer(),
        )
    )
}
