/*
 * Runs the client side of adding a device to a user's account through an exchange point on the
 * identity server. The flow the code supports has four steps: the existing device requests an
 * exchange point code, the new device posts its keys and reads the adder's keys, the adder sends
 * an encrypted onboarding package, and the new device fetches and decrypts that package. Every
 * server call goes through retryBlock with its own retry filter and exception mapper. Each public
 * method that takes an exchange point code hashes it with CryptoHash before putting it in a route.
 * Keys and the current device come from ClientKeyManagement, and the server environment comes from
 * KnownServerManagement.
 */
package com.evrinor.identity.client.common.usecase

import com.evrinor.common.architecture.HasHttpClient
import com.evrinor.common.client.components.KnownServerManagement
import com.evrinor.common.components.ClientKeyManagement
import com.evrinor.common.model.crypto.Device
import com.evrinor.common.model.crypto.DeviceType
import com.evrinor.common.model.general.EmptyResponse
import com.evrinor.common.util.retryBlock
import com.evrinor.crypto.ppe.aead.AsymmetricAuthenticatedEncryption
import com.evrinor.crypto.ppe.aead.AsymmetricAuthenticatedEncryptionKeyPair
import com.evrinor.crypto.ppe.aead.AsymmetricAuthenticatedEncryptionPublicKey
import com.evrinor.crypto.ppe.aead.AsymmetricAuthenticatedEncryptionSecretKey
import com.evrinor.crypto.ppe.hash.CryptoHash
import com.evrinor.crypto.ppe.signatures.CryptoSignature
import com.evrinor.crypto.ppe.signatures.SignatureKeyPair
import com.evrinor.crypto.ppe.signatures.SignaturePublicKey
import com.evrinor.crypto.ppe.utils.cryptoJson
import com.evrinor.identity.common.endpoints.IdentityServerEndpoints
import com.evrinor.identity.common.usecase.devices.AddDeviceUseCase
import com.evrinor.identity.common.usecase.devices.ExchangePoint
import com.evrinor.identity.common.usecase.devices.NewDeviceOnBoardingPackage
import io.ktor.client.HttpClient
import io.ktor.client.request.setBody
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.singleton

/**
 * Registers the implementation as a Kodein singleton, so every lookup of AddDeviceUseCaseClient
 * shares one instance. HttpClient, KnownServerManagement and ClientKeyManagement must be bound in
 * the same container.
 */
fun DI.MainBuilder.clientAddDeviceUseCaseImpl() {
    bind<AddDeviceUseCase.AddDeviceUseCaseClient> {
        singleton {
            val networkClient = instance<HttpClient>()
            val knownServerManagement = instance<KnownServerManagement>()
            val clientKeyManagement = instance<ClientKeyManagement>()
            ClientAddDeviceUseCaseImpl(
                networkClient,
                knownServerManagement,
                clientKeyManagement
            )
        }
    }
}

/**
 * Keeps no mutable state of its own. Each call reads keys and the current device fresh from
 * clientKeyManagement.
 */
class ClientAddDeviceUseCaseImpl(
    override val httpClient: HttpClient,
    internal val knownServerManagement: KnownServerManagement,
    internal val clientKeyManagement: ClientKeyManagement,
) : AddDeviceUseCase.AddDeviceUseCaseClient, HasHttpClient {
    override suspend fun addDevice(
        deviceName: String,
        deviceType: DeviceType,
        newDevicePublicKey: SignaturePublicKey
    ): Device {
        // newDevice links the new key into this user's chain and posts it to the identity server.
        return retryBlock(
            {
                newDevice(newDevicePublicKey, deviceName, deviceType)
            },
            {
                // The filter gets the thrown exception as this and returns a Boolean. The mapper
                // below gets the same exception as this and produces the Device-typed result of
                // the block.
                isRetryableAddDeviceException(this)
            },
            {
                toAddDeviceUseCaseException(this)
            }
        )
    }

    override suspend fun requestExchangePointCreation(): String {
        // Both `!!` throw when no user key pair or encryption key pair is stored, so a code can
        // only be requested from a device that already holds its keys.
        val keyPair = clientKeyManagement.provideUserKeyPair()!!
        val encryptionKeyPair = clientKeyManagement.provideAsymmetricEncryptionKeyPair()!!
        val exchangePointCode = retryBlock(
            {
                RequestExchangePointCode(this, keyPair, encryptionKeyPair)()
            },
            {
                ExchangePointCodeRetryFilter(this)
            },
            {
                ExchangePointCodeExceptionHandler(this)
            }
        )
        return exchangePointCode
    }

    /**
     * Takes the already hashed code in its exchangePointCode parameter. Every caller in this class
     * hashes the code first.
     */
    private suspend fun getExchangePoint(exchangePointCode: String): ExchangePoint {
        return retryBlock(
            {
                knownServerManagement.identityServerEnvironment {
                    getUsingRouteEntry<ExchangePoint>(
                        IdentityServerEndpoints.UserEndpoints.DevicesEndpoints.ExchangePointEndpoints.getExchangePoint.arguments(
                            "exchangePointCode" to exchangePointCode
                        )
                    )
                }
            },
            {
                ExchangePointRetryFilter(this)
            },
            {
                ExchangePointExceptionMapper(this)
            }
        )
    }

    override suspend fun getCurrentExchangePoint(exchangePointCode: String): ExchangePoint {
        // The server addresses exchange points by the hash of their code
        val exchangePointCodeHash = with(CryptoHash) { exchangePointCode.cryptoHashBase64() }
        return getExchangePoint(exchangePointCodeHash)
    }

    override suspend fun cancelExchange(exchangePointCode: String) {
        // Uses the same hash as getCurrentExchangePoint, so the delete addresses the same route
        // entry.
        val hashedExchangePointCode = with(CryptoHash) { exchangePointCode.cryptoHashBase64() }
        retryBlock(
            {
                knownServerManagement.identityServerEnvironment {
                    deleteUsingRouteEntry<EmptyResponse>(
                        IdentityServerEndpoints.UserEndpoints.DevicesEndpoints.ExchangePointEndpoints.cancelExchange.arguments(
                            "exchangePointCode" to hashedExchangePointCode
                        )
                    )
                }
            },
            {
                // Uses cancel-specific retry and mapping helpers rather than the exchange point
                // ones used by the other calls.
                isRetryableCancelExchangeException(this)
            },
            {
                toCancelExchangeUseCaseException(this)
            }
        )
    }

    override suspend fun getAdderAndProvideNewDeviceKeys(
        exchangePointCode: String,
        newDeviceName: String,
        newDeviceSignatureKeyPair: SignatureKeyPair,
        newDeviceTemporaryAsymmetricKeyPair: AsymmetricAuthenticatedEncryptionKeyPair
    ): Pair<SignaturePublicKey, AsymmetricAuthenticatedEncryptionPublicKey> {
        val keyPairSecretKey = newDeviceSignatureKeyPair.secretKey

        // Signs the temporary encryption public key with the new device's signing secret key,
        // which binds the two keys together before they are sent.
        val signedTemporaryAsymmetricKeyPair = CryptoSignature.sign(
            newDeviceTemporaryAsymmetricKeyPair.publicKey,
            keyPairSecretKey
        )

        val hashedExchangePointCode = with(CryptoHash) { exchangePointCode.cryptoHashBase64() }
        // The exchange point is read once, before the keys are posted. The adder keys returned
        // below come from this read, not from a read made after posting.
        val currentExchangePoint = getExchangePoint(hashedExchangePointCode)
        retryBlock(
            {
                // Sends only the hashed code together with the signed temporary key. A failure
                // here is mapped by ExchangePointExceptionMapper, the same mapper that
                // getExchangePoint uses.
                getAdderAndProvideNewDeviceKeys(
                    hashedExchangePointCode,
                    newDeviceName,
                    newDeviceSignatureKeyPair,
                    signedTemporaryAsymmetricKeyPair
                )
            },
            {
                isRetryableAdderKeyException(this)
            },
            {
                ExchangePointExceptionMapper(this)
            }
        )

        val verifiedSignedAdderEncryptionPublicKeyData = currentExchangePoint.adderEncryptionPublicKey
        // Signing secret key should match signaturePublicKey
        // Therefore we can use it to verify signature and then return plain text or throw here
        val decodedAdderEncryptionPublicKey = CryptoSignature.verifyAndReturnDataAsString(
            verifiedSignedAdderEncryptionPublicKeyData,
            currentExchangePoint.adderSignaturePublicKey
        )

        // Parses the verified text as JSON into a public key, so a malformed payload fails here
        // rather than during a later encryption.
        val decodedAdderEncryptionPublicKeyObject = cryptoJson.decodeFromString<AsymmetricAuthenticatedEncryptionPublicKey>(AsymmetricAuthenticatedEncryptionPublicKey.serializer(), decodedAdderEncryptionPublicKey)

        // The first element is the signature key that just verified the second, so the caller
        // receives two keys that were checked against each other.
        return Pair(currentExchangePoint.adderSignaturePublicKey, decodedAdderEncryptionPublicKeyObject)
    }

    override suspend fun provideOnboardingPackage(
        exchangePointCode: String,
        adderEncryptionSecretKey: AsymmetricAuthenticatedEncryptionSecretKey,
        newDevice: Device,
        newDeviceEncryptionPublicKey: AsymmetricAuthenticatedEncryptionPublicKey
    ) {
        // Each `!!` throws when the key set, the current device or the sync key is missing, so
        // only a fully set-up device can build a package. The user id comes from the current
        // device.
        val currentRootKeySet = clientKeyManagement.provideUniversalKeySet()!!
        val thisDevice = clientKeyManagement.provideCurrentDevice()!!
        val currentUserId = thisDevice.userId
        val syncSymmetricKey = clientKeyManagement.provideSyncSymmetricKey()!!
        // The package carries the sync symmetric key and the root key set seed, which gives the
        // new device the same key material as this one.
        val newDevicePackage = NewDeviceOnBoardingPackage(
            userId = currentUserId,
            newDevice = newDevice,
            syncDataSymmetricKey = syncSymmetricKey.data,
            keySetSeed = currentRootKeySet.seed.data
        )

        // Encrypts to the new device's public key using the adder's secret key.
        // retrieveOnboardingPackage reverses this with the adder's public key and the new device's
        // temporary secret key, so both sides must use the key pairs exchanged through the same
        // exchange point.
        val encryptedNewDevicePackAge = AsymmetricAuthenticatedEncryption.encryptString(
            cryptoJson.encodeToString(NewDeviceOnBoardingPackage.serializer(), newDevicePackage),
            newDeviceEncryptionPublicKey,
            adderEncryptionSecretKey
        )

        val hashedExchangePointCode = with(CryptoHash) { exchangePointCode.cryptoHashBase64() }
        // The ciphertext is computed once, outside the block, so each retry resends the same
        // encrypted body rather than encrypting again.
        retryBlock(
            {
                knownServerManagement.identityServerEnvironment {
                    patchUsingRouteEntry<EmptyResponse>(
                        IdentityServerEndpoints.UserEndpoints.DevicesEndpoints.ExchangePointEndpoints.supplyOnBoardingPackage.arguments(
                            IdentityServerEndpoints.UserEndpoints.DevicesEndpoints.ExchangePointEndpoints.EXCHANGE_POINT_CODE_ARGUMENT to hashedExchangePointCode
                        )
                    ) { _, _ ->
                        setBody(encryptedNewDevicePackAge)
                    }
                }
            },
            {
                OnboardingPackageRetryFilter(this)
            },
            {
                ExchangePointExceptionMapper(this)
            }
        )
    }

    override suspend fun retrieveOnboardingPackage(
        exchangePointCode: String,
        temporaryDeviceAsymmetricKeyPair: AsymmetricAuthenticatedEncryptionKeyPair
    ): NewDeviceOnBoardingPackage? {
        val hashedExchangePointCode = with(CryptoHash) { exchangePointCode.cryptoHashBase64() }
        // The adder's encryption key is checked against the adder's signature key taken from this
        // same response, mirroring the check in getAdderAndProvideNewDeviceKeys.
        val currentExchangePoint = getExchangePoint(hashedExchangePointCode)
        val verifiedSignedAdderEncryptionPublicKeyData = currentExchangePoint.adderEncryptionPublicKey
        val decodedAdderEncryptionPublicKey = CryptoSignature.verifyAndReturnDataAsString(
            verifiedSignedAdderEncryptionPublicKeyData,
            currentExchangePoint.adderSignaturePublicKey
        )

        val decodedAdderEncryptionPublicKeyObject = cryptoJson.decodeFromString<AsymmetricAuthenticatedEncryptionPublicKey>(AsymmetricAuthenticatedEncryptionPublicKey.serializer(), decodedAdderEncryptionPublicKey)

        // When no package is stored on the exchange point, the method returns null instead of
        // throwing.
        return if (currentExchangePoint.onboardingPackage != null) {
            val decryptedJsonPackage = AsymmetricAuthenticatedEncryption.decryptToString(
                currentExchangePoint.onboardingPackage!!,
                decodedAdderEncryptionPublicKeyObject,
                temporaryDeviceAsymmetricKeyPair.secretKey
            )
            // Decodes the decrypted JSON into the package with the same serializer that
            // provideOnboardingPackage used to encode it.
            val newDeviceOnBoardingPackage =
                cryptoJson.decodeFromString(NewDeviceOnBoardingPackage.serializer(), decryptedJsonPackage)

            newDeviceOnBoardingPackage
        } else {
            null;
        }

    }
}
