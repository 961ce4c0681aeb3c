/*
 * Builds one kotlinx.serialization module that lists which concrete classes may stand in for three
 * open base types: Transmittable for response payloads, UseCaseException for typed use-case
 * failures, and CommonServerException. Each entry pairs a class with its generated serializer. The
 * encoder writes the subclass's serial name beside its fields, and the decoder maps that name back
 * to the class. Decoding throws a SerializationException for any name that is not registered here,
 * so both ends of a transfer need the same entries.
 */
package com.evrinor.identity.common.serialization

import com.evrinor.common.model.CommonServerException
import com.evrinor.common.model.UseCaseException
import com.evrinor.common.model.general.Transmittable
import com.evrinor.identity.common.exceptions.DeviceDoesntBelongToUserException
import com.evrinor.identity.common.usecase.devices.AddDeviceUseCase
import com.evrinor.identity.common.usecase.devices.CreateExchangePointResponse
import com.evrinor.identity.common.usecase.devices.EncryptedOnBoardingPackage
import com.evrinor.identity.common.usecase.devices.ExchangePoint
import com.evrinor.identity.common.usecase.devices.GetDevicesUseCase
import com.evrinor.identity.common.usecase.devices.RefreshEvriNorTicketUseCase
import com.evrinor.identity.common.usecase.devices.UserDeviceList
import com.evrinor.identity.common.usecase.registration.PasswordlessRegistrationUseCase
import com.evrinor.identity.common.usecase.users.deletion.AccountDeletionUseCase
import com.evrinor.identity.common.usecase.users.info.GetUserEmailUseCase
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.modules.polymorphic

object IdentitySerializersModule {
    /**
     * The module is built once, when the object is first accessed. Building it throws if two
     * entries under one base share a serial name.
     */
    val identitySerializersModule: SerializersModule = SerializersModule {
        // subclass checks each type against the base at compile time, so every class listed here
        // must implement Transmittable.
        polymorphic(Transmittable::class) {
            subclass(CreateExchangePointResponse::class, CreateExchangePointResponse.serializer())
            subclass(EncryptedOnBoardingPackage::class, EncryptedOnBoardingPackage.serializer())
            subclass(UserDeviceList::class, UserDeviceList.serializer())
            subclass(ExchangePoint::class, ExchangePoint.serializer())
            // Nested classes register like top-level ones. Their default serial name includes the
            // enclosing class, so UserEmail does not clash with another class that has the same
            // simple name.
            subclass(GetUserEmailUseCase.UserEmail::class, GetUserEmailUseCase.UserEmail.serializer())
        }

        // Registering these failures lets a use-case error be encoded and decoded as its own class
        // rather than as a generic exception.
        polymorphic(UseCaseException::class) {
            subclass(PasswordlessRegistrationUseCase.InvalidEmail::class, PasswordlessRegistrationUseCase.InvalidEmail.serializer())
            subclass(PasswordlessRegistrationUseCase.InvalidConnectorCode::class, PasswordlessRegistrationUseCase.InvalidConnectorCode.serializer())
            subclass(PasswordlessRegistrationUseCase.ConnectorCodeExpired::class, PasswordlessRegistrationUseCase.ConnectorCodeExpired.serializer())

            subclass(PasswordlessRegistrationUseCase.UserAlreadyExists::class, PasswordlessRegistrationUseCase.UserAlreadyExists.serializer())
            // Three different classes named UserDoesntExist are registered: this one,
            // RefreshEvriNorTicketUseCase's and GetDevicesUseCase's. They can coexist only while
            // their serial names differ.
            subclass(PasswordlessRegistrationUseCase.UserDoesntExist::class, PasswordlessRegistrationUseCase.UserDoesntExist.serializer())
            subclass(PasswordlessRegistrationUseCase.UserNotAllowed::class, PasswordlessRegistrationUseCase.UserNotAllowed.serializer())

            // RefreshEvriNorTicketUseCase and AddDeviceUseCase both declare
            // StoredDeviceMismatchException; both entries are needed because they are distinct
            // classes.
            subclass(RefreshEvriNorTicketUseCase.UserDoesntExist::class, RefreshEvriNorTicketUseCase.UserDoesntExist.serializer())
            subclass(RefreshEvriNorTicketUseCase.UserLockedOrBanned::class, RefreshEvriNorTicketUseCase.UserLockedOrBanned.serializer())
            subclass(RefreshEvriNorTicketUseCase.StoredDeviceMismatchException::class, RefreshEvriNorTicketUseCase.StoredDeviceMismatchException.serializer())

            subclass(AddDeviceUseCase.StoredKeyMismatchException::class, AddDeviceUseCase.StoredKeyMismatchException.serializer())
            subclass(AddDeviceUseCase.DeviceChainMismatchException::class, AddDeviceUseCase.DeviceChainMismatchException.serializer())
            subclass(AddDeviceUseCase.StoredDeviceMismatchException::class, AddDeviceUseCase.StoredDeviceMismatchException.serializer())
            subclass(AddDeviceUseCase.DeviceIdMismatchException::class, AddDeviceUseCase.DeviceIdMismatchException.serializer())
            subclass(AddDeviceUseCase.PublicKeyMismatchException::class, AddDeviceUseCase.PublicKeyMismatchException.serializer())
            subclass(AddDeviceUseCase.UnexpectedIdentityListSizeException::class, AddDeviceUseCase.UnexpectedIdentityListSizeException.serializer())
            subclass(AddDeviceUseCase.IdentityChainMismatchException::class, AddDeviceUseCase.IdentityChainMismatchException.serializer())
            subclass(AddDeviceUseCase.SignatureMismatchException::class, AddDeviceUseCase.SignatureMismatchException.serializer())
            subclass(AddDeviceUseCase.ExchangePointDoesntExist::class, AddDeviceUseCase.ExchangePointDoesntExist.serializer())

            // This exception sits outside any use case, but it must still extend UseCaseException
            // for this entry to compile.
            subclass(DeviceDoesntBelongToUserException::class, DeviceDoesntBelongToUserException.serializer())
            subclass(AddDeviceUseCase.DeviceLimitReached::class, AddDeviceUseCase.DeviceLimitReached.serializer())

            subclass(AccountDeletionUseCase.UserIdMismatch::class, AccountDeletionUseCase.UserIdMismatch.serializer())
            // This follows the UserDoesntExist pattern: there are two distinct UserIdMismatch
            // classes, one per use case, and each needs its own entry.
            subclass(GetUserEmailUseCase.UserIdMismatch::class, GetUserEmailUseCase.UserIdMismatch.serializer())

            subclass(GetDevicesUseCase.UserDoesntExist::class, GetDevicesUseCase.UserDoesntExist.serializer())
        }
        // Lookups are keyed by base class, so this entry applies only where CommonServerException
        // is the declared type being serialized. The UseCaseException entries above do not cover
        // it.
        polymorphic(CommonServerException::class) {
            subclass(CommonServerException.DeviceRemovedBannedOrNeverExisted::class, CommonServerException.DeviceRemovedBannedOrNeverExisted.serializer())
        }
    }
}
