package com.evrinor.identity.common.usecase.devices

import com.evrinor.common.architecture.ClientUseCase
import com.evrinor.common.architecture.ServerUseCase
import com.evrinor.common.architecture.UseCase
import com.evrinor.common.model.UseCaseException
import com.evrinor.common.model.crypto.Device
import com.evrinor.common.model.crypto.DeviceType
import com.evrinor.crypto.ppe.aead.AsymmetricAuthenticatedEncryptedData
import com.evrinor.crypto.ppe.aead.AsymmetricAuthenticatedEncryptionKeyPair
import com.evrinor.crypto.ppe.aead.AsymmetricAuthenticatedEncryptionPublicKey
import com.evrinor.crypto.ppe.aead.AsymmetricAuthenticatedEncryptionSecretKey
import com.evrinor.crypto.ppe.signatures.SignatureKeyPair
import com.evrinor.crypto.ppe.signatures.SignaturePublicKey
import com.evrinor.crypto.ppe.signatures.SignedData
import com.evrinor.identity.common.localization.IdentityStrings
import kotlinx.serialization.Serializable

/**
 * Groups the server and client contracts for adding a device to a user's identity, plus the
 * failures either side can report.
 */
object AddDeviceUseCase:UseCase {

    /**
     * The server relays both devices' public keys and the encrypted onboarding package through an
     * exchange point named by a code. Both sides must use the same code returned by
     * createExchangePoint.
     */
    interface AddDeviceUseCaseServer: ServerUseCase {

        fun addDevice(addDeviceRequest: AddDeviceRequest)

        /**
         * Request that the server prepare itself to start device exchange, the adding device sends its
         * current public key to the server and the server returns a code for device exchange.
         */
        fun createExchangePoint(adderPublicKey: SignaturePublicKey, adderAsymmetricEncryptionKey: SignedData<AsymmetricAuthenticatedEncryptionPublicKey>, adderUserId: String): String

        /**
         * Provide server with new device info, which it stores and allows the adding device to retrieve,
         * and returns the exchange point.
         */
        fun provideNewDeviceInfoToExchangePoint(exchangePointCode: String, newDeviceName: String, newDeviceType: DeviceType, newPublicKey: SignaturePublicKey, newAsymmetricEncryptionKey: SignedData<AsymmetricAuthenticatedEncryptionPublicKey>): ExchangePoint

        /**
         * Provide server with add device onboarding package, which it stores and allows the new device
         * to retrieve.
         */
        fun setOnboardingPackage(exchangePointCode: String, onboardingPackage: AsymmetricAuthenticatedEncryptedData)

        /**
         * New device uses this to get information about exchange point`s current state
         */
        fun getExchangePoint(exchangePointCode: String): ExchangePoint


        /**
         * New device uses this to fetch the encrypted onboarding package
         */
        fun getEncryptedOnboardingPackage(exchangePointCode: String): AsymmetricAuthenticatedEncryptedData

        /**
         * Either side may call this to abandon an exchange point before the onboarding package is
         * retrieved.
         */
        fun cancelExchange(exchangePointCode: String)
    }

    /**
     * The adding device calls requestExchangePointCreation, provideOnboardingPackage and
     * addDevice. The new device calls getAdderAndProvideNewDeviceKeys and
     * retrieveOnboardingPackage. A nullable result signals that the step produced nothing usable.
     */
    interface AddDeviceUseCaseClient: ClientUseCase {
        /**
         * Called on the client that wants to add one more device
         */
        suspend fun addDevice(deviceName: String, deviceType: DeviceType, newDevicePublicKey: SignaturePublicKey): Device?

        suspend fun requestExchangePointCreation(): String?

        suspend fun getCurrentExchangePoint(exchangePointCode: String): ExchangePoint?

        suspend fun cancelExchange(exchangePointCode: String)

        /**
         * Called on the new device, provides its keys to the exchange point.
         * Returns public keys of the adding device.
         */
        suspend fun getAdderAndProvideNewDeviceKeys(
            exchangePointCode: String,
            newDeviceName: String,
            newDeviceSignatureKeyPair: SignatureKeyPair,
            newDeviceTemporaryAsymmetricKeyPair: AsymmetricAuthenticatedEncryptionKeyPair
        ): Pair<SignaturePublicKey, AsymmetricAuthenticatedEncryptionPublicKey>?

        suspend fun provideOnboardingPackage(
            exchangePointCode: String,
            adderEncryptionSecretKey: AsymmetricAuthenticatedEncryptionSecretKey,
            newDevice: Device,
            newDeviceEncryptionPublicKey: AsymmetricAuthenticatedEncryptionPublicKey
        )

        /**
         * Called on new device
         */
        suspend fun retrieveOnboardingPackage(
            exchangePointCode: String,
            temporaryDeviceAsymmetricKeyPair: AsymmetricAuthenticatedEncryptionKeyPair
        ): NewDeviceOnBoardingPackage?
    }

    /**
     * Base for every failure of this use case. Being sealed and serializable, a when over it can
     * be exhaustive, and the subclasses can be encoded and sent between server and client. The
     * message defaults to an empty string only when a subclass passes none; every subclass shown
     * passes a localized string.
     */
    @Serializable
    sealed class AddDeviceUseCaseException(override val message: String = ""): UseCaseException(message)

    /**
     * The exception classes below have no fields other than the message, so the type alone tells
     * the client which check failed.
     */
    @Serializable
    class StoredKeyMismatchException:AddDeviceUseCaseException(IdentityStrings.addDeviceUseCaseExceptionStrings.storedKeyMismatchException)

    @Serializable
    class UserLockedOrBanned:AddDeviceUseCaseException(IdentityStrings.addDeviceUseCaseExceptionStrings.userLockedOrBanned)

    @Serializable
    class DeviceDoesntExist: AddDeviceUseCaseException(IdentityStrings.addDeviceUseCaseExceptionStrings.deviceDoesntExist)
    @Serializable
    class DeviceChainMismatchException : AddDeviceUseCaseException(IdentityStrings.addDeviceUseCaseExceptionStrings.deviceChainMismatchException)
    @Serializable
    class StoredDeviceMismatchException : AddDeviceUseCaseException(IdentityStrings.addDeviceUseCaseExceptionStrings.storedDeviceMismatchException)
    @Serializable
    class DeviceIdMismatchException : AddDeviceUseCaseException(IdentityStrings.addDeviceUseCaseExceptionStrings.deviceIdMismatchException)
    @Serializable
    class PublicKeyMismatchException : AddDeviceUseCaseException(IdentityStrings.addDeviceUseCaseExceptionStrings.publicKeyMismatchException)
    @Serializable
    class UnexpectedIdentityListSizeException : AddDeviceUseCaseException(IdentityStrings.addDeviceUseCaseExceptionStrings.unexpectedIdentityListSizeException)
    @Serializable
    class IdentityChainMismatchException : AddDeviceUseCaseException(IdentityStrings.addDeviceUseCaseExceptionStrings.identityChainMismatchException)
    @Serializable
    class SignatureMismatchException: AddDeviceUseCaseException(IdentityStrings.addDeviceUseCaseExceptionStrings.signatureMismatchException)


    /**
     * Thrown for an exchange point code the server does not know, so it covers every server method
     * that takes a code.
     */
    @Serializable
    class ExchangePointDoesntExist: AddDeviceUseCaseException(IdentityStrings.addDeviceUseCaseExceptionStrings.exchangePointDoesntExist)

    /**
     * The limit is kept as a field and also formatted into the localized message, so a client can
     * read the number without parsing text.
     */
    @Serializable
    class DeviceLimitReached(val limit: UInt): AddDeviceUseCaseException(IdentityStrings.addDeviceUseCaseExceptionStrings.deviceLimitReached(limit))
}
